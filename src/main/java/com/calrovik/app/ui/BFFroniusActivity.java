/*
 * Shows one block function's current, total and statistic figures in an activity with up to three
 * tabs. onStateChanged copies each incoming state value into a field matched by UUID, then
 * refreshes only the tab that is currently shown. Each tab uses its localized label as its tag,
 * and every tab check compares against that same string. The activity itself is the tab content
 * factory, so createTabContent builds each tab's view when the TabHost asks for it. onTabChanged
 * keeps the description header in step with the selected tab.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;
import com.calrovik.app.element.BlockfunctionFronius;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.FroniusActualView;
import com.calrovik.app.ui.view.FroniusErrorView;
import com.calrovik.app.ui.view.FroniusStatusView;
import com.calrovik.app.ui.view.FroniusTotalView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements both tab callbacks so one object supplies tab content and reacts to tab switches,
 * using the latest values held in the fields below.
 */
public class BFFroniusActivity extends BFBaseActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

  private TextView txtTitle;
  private ImageView imageIcon;
  private TextView detailDescription;
  private TabHost mTabHost;
  private BlockfunctionFronius function;
  private FroniusActualView froniusActual;
  private FroniusTotalView froniusTotal;

  private FroniusErrorView errorView;
  private FroniusStatusView statusView;
  private FrameLayout frameContent;
  /**
   * True only when the action UUID's value is exactly 1, and false until that state arrives, so
   * the current tab shows the offline text before the first update.
   */
  private boolean isOnline;
  private double priceDelivery;
  private double priceConsume;
  private double produced;
  private double consumed;
  private double producedTotal;
  private double producedYear;
  private double producedMonth;
  private double producedDay;

  private double incomingTotal;
  private double incomingYear;
  private double incomingMonth;
  private double incomingDay;

  private double co2Factor;
  /**
   * Both codes default to 0, which handleErrorCode treats as no error.
   */
  private int statusCode;
  private int errorCode;

  /**
   * A non-zero errorCode is shown only while statusCode equals this value.
   */
  private static final int STATUS_CODE_FOR_ERROR = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fronius, false);
    // The base function must be a BlockfunctionFronius, or this cast throws ClassCastException
    // before any view is set up.
    function = (BlockfunctionFronius) getBaseFunction();
    prepareUI();
  }

  // views and tabs //
  private void prepareUI() {
    // bf info views
    txtTitle = (TextView) findViewById(R.id.bf_title);
    imageIcon = (ImageView)findViewById(R.id.bf_icon);
    detailDescription = (TextView)findViewById(R.id.txt_fronius_description);

    txtTitle.setText(function.getElementName());
    detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT));

    mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
    // setup() is needed before addTab on a TabHost that is not hosted by a TabActivity.
    mTabHost.setup();

    // set start values
    produced = 0.0;
    consumed = 0.0;
    producedTotal = 0.0;
    producedDay = 0.0;
    producedMonth = 0.0;
    producedYear = 0.0;
    incomingTotal = 0.0;
    incomingDay = 0.0;
    incomingMonth = 0.0;
    incomingYear = 0.0;
    co2Factor = 0.0;
    isOnline = false;

    // create new current/total/status/error views
    froniusActual = new FroniusActualView(this);
    froniusTotal = new FroniusTotalView(this);
    statusView = new FroniusStatusView(this);
    errorView = new FroniusErrorView(this);

    // The label passed here is also the tab tag, so createTabContent, onTabChanged and
    // onStateChanged all find tabs by comparing against this localized string.
    addTab(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT));
    addTab(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL));
    // The statistic tab exists only when there is statistic content, so the TabHost never asks for
    // its content otherwise.
    if (function.statisticContent.size() > 0) {
      addTab(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_STATISTIC));
    }

    // The listener is attached after the first tab is selected, so onTabChanged does not run for
    // the initial tab and its header comes from the text set above.
    mTabHost.setCurrentTab(0);
    mTabHost.setOnTabChangedListener(this);
    frameContent = (FrameLayout) findViewById(android.R.id.tabcontent);
  }

  private void addTab(String tabDesc) {
    View tmpTabView = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tabs_fronius_bg, null);
    TextView tv = (TextView) tmpTabView.findViewById(R.id.tabs_text);
    tv.setText(tabDesc);
    // setContent(this) means the TabHost calls createTabContent with this tag to get the tab's
    // view.
    TabHost.TabSpec tmpTab = mTabHost.newTabSpec(tabDesc).setIndicator(tmpTabView).setContent(this);
    mTabHost.addTab(tmpTab);
  }

  // init state-uuid list //
  @Override
  protected void init() {
    // Registers the action UUID first and then every state UUID that onStateChanged matches, so
    // the base activity subscribes to all values this screen reads.
    actionUUID = function.uuidAction;
    stateUUIDs.add(actionUUID);
    stateUUIDs.add(function.uuidStateProduced);
    stateUUIDs.add(function.uuidStateProducedDay);
    stateUUIDs.add(function.uuidStateProducedMonth);
    stateUUIDs.add(function.uuidStateProducedYear);
    stateUUIDs.add(function.uuidStateProducedTotal);
    stateUUIDs.add(function.uuidStateConsumed);
    stateUUIDs.add(function.uuidStateIncomeDay);
    stateUUIDs.add(function.uuidStateIncomeMonth);
    stateUUIDs.add(function.uuidStateIncomeYear);
    stateUUIDs.add(function.uuidStateIncomeTotal);
    stateUUIDs.add(function.uuidStatePriceDelivery);
    stateUUIDs.add(function.uuidStatePriceConsume);
    stateUUIDs.add(function.uuidStateCo2Factor);
    stateUUIDs.add(function.uuidStateStatusCodeProduction);
    stateUUIDs.add(function.uuidStateErrorCodeProduction);
  }

  // state handling //
  @Override
  public void onStateChanged(Map<String, StateValue> states) {
    LoxLog.e(this, "stateChanged in Fronius");
    // Each key is checked against the known UUIDs in turn, and keys that match none are ignored; a
    // batch holding only some states leaves the other fields at their previous values.
    for (Map.Entry<String, StateValue> state : states.entrySet()) {
      if (state.getKey().equals(function.uuidStateProduced)) {
        produced = states.get(function.uuidStateProduced).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateProducedDay)) {
        producedDay = states.get(function.uuidStateProducedDay).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateProducedMonth)) {
        producedMonth = states.get(function.uuidStateProducedMonth).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateProducedYear)) {
        producedYear = states.get(function.uuidStateProducedYear).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateConsumed)) {
        consumed = states.get(function.uuidStateConsumed).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateProducedTotal)) {
        producedTotal = states.get(function.uuidStateProducedTotal).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateIncomeDay)) {
        incomingDay = states.get(function.uuidStateIncomeDay).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateIncomeMonth)) {
        incomingMonth = states.get(function.uuidStateIncomeMonth).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateIncomeYear)) {
        incomingYear = states.get(function.uuidStateIncomeYear).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateIncomeTotal)) {
        incomingTotal = states.get(function.uuidStateIncomeTotal).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStatePriceDelivery)) {
        priceDelivery = states.get(function.uuidStatePriceDelivery).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStatePriceConsume)) {
        priceConsume = states.get(function.uuidStatePriceConsume).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateCo2Factor)) {
        co2Factor = states.get(function.uuidStateCo2Factor).value.doubleValue();
      }
      else if (state.getKey().equals(function.uuidStateStatusCodeProduction)) {
        statusCode = states.get(function.uuidStateStatusCodeProduction).value.intValue();
      }
      else if (state.getKey().equals(function.uuidStateErrorCodeProduction)) {
        errorCode = states.get(function.uuidStateErrorCodeProduction).value.intValue();
      }
      else if (state.getKey().equals(function.uuidAction)) {
        // Example: a value of 1 sets online, while 0 or 2 both count as offline.
        isOnline = states.get(function.uuidAction).value.intValue() == 1;
      }
    }

    // Only the visible tab is refreshed; a value change that arrives while the statistic tab is
    // shown updates the fields but no view.
    String tag = mTabHost.getCurrentTabTag();
    if (tag != null && tag.length() > 0) {
      if (tag.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT))) {
        updateActual();
      }
      else if (tag.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL))) {
        // runOnUiThread runs the view updates on the UI thread, and runs them at once if the
        // caller is already on it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            detailDescription.setVisibility(View.VISIBLE);
            detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL));

            // set total values
            froniusTotal.updateProduction(producedTotal, producedDay, producedMonth, producedYear);
            froniusTotal.updateCO2Saving(co2Factor, producedTotal, producedDay, producedMonth, producedYear);
            froniusTotal.updateIncoming(incomingTotal, incomingDay, incomingMonth, incomingYear);
          }
        });
      }
    }
  }

  private void handleStatusCode() {
    // status is standby or update
    if (statusCode >= 8 && statusCode <= 9) {
      if (statusCode == 8) {
        statusView.getStatusText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_STATUS_STANDBY));
        statusView.getWarningIcon().setBackgroundResource(R.drawable.fronius_info);
      }
      else if (statusCode == 9) {
        statusView.getStatusText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_STATUS_UPDATE));
        statusView.getWarningIcon().setBackgroundResource(R.drawable.fronius_info);
      }
      froniusActual.setStatusActive(statusView, statusCode);
    }
  }

  private void handleErrorCode() {
    // some error is on system
    if (errorCode != 0 && statusCode == STATUS_CODE_FOR_ERROR) {
      errorView.getErrorText().setText(String.format(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ERROR_STANDARD_TEXT), errorCode));
      froniusActual.setErrorActive(errorView, true);
    } else {
      froniusActual.setErrorActive(errorView, false);
    }
  }

  private void handleOnlineState() {
    // device is not online (error)
    if (!isOnline) {
      errorView.getErrorText().setText(R.string.IDS_APPSTRING_APP_OFFLINE);
      froniusActual.setErrorActive(errorView, true);
    }
  }

  // get current tab view
  @Override
  public View createTabContent(String tag) {
    // Stays null for an empty or unknown tag, or for the statistic tag when there is no statistic
    // content.
    ViewGroup tmpView = null;
    if (tag != null && tag.length() > 0) {
      if (tag.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT))) {
        // Views are normally created in prepareUI; these null checks only build one if that has
        // not happened yet.
        if (froniusActual == null) {
          froniusActual = new FroniusActualView(this);
        }
        // The first fill uses whatever values the fields hold now, which are the zero start values
        // if no state has arrived.
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            detailDescription.setVisibility(View.VISIBLE);
            detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT));
            froniusActual.updateData(produced, consumed);
          }
        });
        tmpView = froniusActual;
      }
      else if (tag.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL))) {
        if (froniusTotal == null) {
          froniusTotal = new FroniusTotalView(this);
        }
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            detailDescription.setVisibility(View.VISIBLE);
            detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL));

            // set total values
            froniusTotal.updateProduction(producedTotal, producedDay, producedMonth, producedYear);
            froniusTotal.updateCO2Saving(co2Factor, producedTotal, producedDay, producedMonth, producedYear);
            froniusTotal.updateIncoming(incomingTotal, incomingDay, incomingMonth, incomingYear);
          }
        });
        tmpView = froniusTotal;
      }
      else if (tag.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_STATISTIC)) && function.hasStatisticContent()) {
        ArrayList<StatisticContent> statContent = function.statisticContent;
        if (statContent.size() > 0) {
          // Unlike the other tabs, this branch changes views directly rather than through
          // runOnUiThread.
          detailDescription.setVisibility(View.INVISIBLE);
          // A new selection view is built each time this tab's content is requested, and it is
          // filled from the function's current statistic list.
          FroniusStatisticSelectionView view = new FroniusStatisticSelectionView(this);
          view.updateStatisticContent(function.uuidAction, function.statisticContent, function.getElementName());
          tmpView = view;
        }
      }
    }
    return tmpView;
  }

  @Override
  public void onTabChanged(String tabId) {
    // The total tab only changes the header here; its figures are redrawn by createTabContent or
    // the next state change, while the current tab is redrawn at once through updateActual.
    if (tabId.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT))) {
      detailDescription.setVisibility(View.VISIBLE);
      detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT));
      updateActual();
    }
    else if (tabId.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL))) {
      detailDescription.setVisibility(View.VISIBLE);
      detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL));
    }
    else if (tabId.equals(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_STATISTIC))) {
      detailDescription.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shared by onStateChanged and onTabChanged, so the current tab always draws produced and
   * consumed first and then applies status, error and online handling in the same order.
   */
  private void updateActual() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        detailDescription.setVisibility(View.VISIBLE);
        detailDescription.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_CURRENT));
        froniusActual.updateData(produced, consumed);

        // Status is handled first, then the error code, then the online state. The error code
        // shows or hides the error view, and being offline shows it with the offline text.
        handleStatusCode();
        handleErrorCode();
        handleOnlineState();
      }
    });
  }
}
