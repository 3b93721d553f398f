/*
 * Shows current production and consumption as a doughnut chart with two values in its centre, a
 * legend of up to four rows, and an optional error view or status banner. updateData scales both
 * inputs and passes them to setupChart. setupChart stores the split into feed-in or acquisition
 * and own consumption in fields, which updateLegend then reads. The chart reports back through the
 * IChartListener callbacks, and onPaintFinished places the painted view in the chart container.
 * Most adding and removing of child views is posted to the view's message queue, so it runs after
 * the current call returns.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.ui.IChartListener;

import org.achartengine.GraphicalView;
import org.joda.time.DateTime;

public class FroniusActualView extends RelativeLayout implements IChartListener {
  private Context                 context;
  private LayoutInflater          mInflater;
  private ScrollView              scrollContainer;
  private RelativeLayout          froniusActualContainer;
  private RelativeLayout          froniusContainer;
  private FrameLayout             doughnutChartContainer;
  private LinearLayout            froniusInnerCircleContainer;
  private RelativeLayout          legendContainer;
  private FroniusLegendEntryView  first;
  private FroniusLegendEntryView  second;
  private FroniusLegendEntryView  third;
  private FroniusLegendEntryView  fourth;
  private DoughnatChartView       doughnutChart;
  private TextView                consumptionCircleValue;
  private TextView                consumptionCircleValueUnit;
  private TextView                chartInnerCircleValue;
  private TextView                chartInnerCircleValueUnit;
  /**
   * Set by setupChart and read by updateLegend, so the legend must be filled after the chart.
   * These fields hold the scaled, rounded values, and ownConsumption keeps its earlier value when
   * production is zero or below.
   */
  private double                  produced;
  private double                  currentConsumed;
  private double                  feedInOrAquisition;
  private double                  ownConsumption;

  public FroniusActualView(Context context) {
    super(context);
    this.context = context;
    prepareUI();
  }

  public FroniusActualView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    prepareUI();
  }

  /**
   * Both constructors call this, so every cached child view is set before any public method runs.
   */
  private void prepareUI() {
    this.mInflater = LayoutInflater.from(getContext());
    View v = mInflater.inflate(R.layout.fronius_actual, this);

    scrollContainer = (ScrollView) v.findViewById(R.id.fronius_scroll_container);
    froniusActualContainer = (RelativeLayout) v.findViewById(R.id.fronius_actual_container);
    froniusContainer = (RelativeLayout) v.findViewById(R.id.fronius_container);
    doughnutChartContainer = (FrameLayout) v.findViewById(R.id.fronius_actual_doughnut_chart_container);
    froniusInnerCircleContainer = (LinearLayout) v.findViewById(R.id.fronius_actual_doughnut_inner_circle_container);
    legendContainer = (RelativeLayout) v.findViewById(R.id.fronius_actual_bottom_legend_container);
    consumptionCircleValue = (TextView) v.findViewById(R.id.fronius_actual_consumption_circle_value);
    consumptionCircleValueUnit = (TextView) v.findViewById(R.id.fronius_actual_consumption_circle_value_unit);
    chartInnerCircleValue = (TextView) v.findViewById(R.id.fronius_chart_inner_circle_value);
    chartInnerCircleValueUnit = (TextView) v.findViewById(R.id.fronius_chart_inner_circle_value_unit);
    first = (FroniusLegendEntryView) v.findViewById(R.id.fronius_legend_first_entry);
    second = (FroniusLegendEntryView) v.findViewById(R.id.fronius_legend_second_entry);
    third = (FroniusLegendEntryView) v.findViewById(R.id.fronius_legend_third_entry);
    fourth = (FroniusLegendEntryView) v.findViewById(R.id.fronius_legend_fourth_entry);
  }

  /**
   * Builds a new chart on each update and registers this view as its listener before feeding it
   * data. Both inputs are multiplied by 1000 and rounded: production 2.5 and consumption 1.2
   * become 2500 and 1200, and the circle texts show them without decimals.
   */
  public void updateData(double production, double currentConsumed) {
    doughnutChart = new DoughnatChartView(context);
    doughnutChart.setChartListener(this);
    double productionWh = Math.round(production * 1000);
    double consumptionWh = Math.round(currentConsumed * 1000);
    setupChart(productionWh, consumptionWh);
    consumptionCircleValue.setText(String.format("%.0f", consumptionWh));
    consumptionCircleValueUnit.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    chartInnerCircleValue.setText(String.format("%.0f", productionWh));
    chartInnerCircleValueUnit.setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    updateLegend();
  }

  /**
   * Picks one of three chart layouts. Production of zero or less gives one red slice holding all
   * consumption, with -1 as the second value. With a surplus, 2500 produced and 1200 consumed give
   * feed-in 1300 and own consumption 1200 in orange and green. Otherwise, 800 produced and 1500
   * consumed give acquisition 700 and own consumption 800 in orange and red. Equal values also
   * land in the last case, with acquisition 0.
   */
  private void setupChart(double production, double currentConsumed) {
    this.produced = production;
    this.currentConsumed = currentConsumed;

    if (production <= 0) {
      feedInOrAquisition = currentConsumed;
      doughnutChart.prepareChart(new int[] { App.getColorResource(R.color.red_circle) });
      doughnutChart.addData2Chart(feedInOrAquisition, -1);
    } else if (production - currentConsumed > 0) {
      feedInOrAquisition = production - currentConsumed;
      ownConsumption = currentConsumed;
      doughnutChart.prepareChart(new int[] { App.getColorResource(R.color.orange),
          App.getColorResource(R.color.green) });
      doughnutChart.addData2Chart(feedInOrAquisition, ownConsumption);
    } else {
      feedInOrAquisition = currentConsumed - production;
      ownConsumption = production;
      doughnutChart.prepareChart(new int[] { App.getColorResource(R.color.orange),
          App.getColorResource(R.color.red_circle) });
      doughnutChart.addData2Chart(feedInOrAquisition, ownConsumption);
    }
  }

  /**
   * Fills the rows from the stored fields, dropping decimals with an int cast. The second row uses
   * the same surplus test as setupChart. It reads feed-in with a green dot only when production
   * exceeds consumption, and acquisition with a red dot otherwise, including when the two are
   * equal.
   */
  private void updateLegend() {
    first.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_PRODUCTION));
    first.getLegendCircle().setBackgroundResource(R.drawable.circle_blue);
    first.getValue().setText(((int) produced) + " " + App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    if (produced - currentConsumed > 0) {
      second.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_FEEDIN));
      second.getLegendCircle().setBackgroundResource(R.drawable.circle_green);
      second.getValue().setText(
          ((int) feedInOrAquisition) + " " + App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    } else {
      second.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ACQUISITION));
      second.getLegendCircle().setBackgroundResource(R.drawable.circle_red);
      second.getValue().setText(
          ((int) feedInOrAquisition) + " " + App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    }
    third.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL_CONSUMPTION));
    third.getLegendCircle().setBackgroundResource(R.drawable.circle_white);
    third.getValue().setText(
        ((int) currentConsumed) + " " + App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    // The own-consumption row is shown only when both values are positive.
    if (produced > 0 && currentConsumed > 0) {
      fourth.setVisibility(View.VISIBLE);
      fourth.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_OWN_CONSUMPTION));
      fourth.getLegendCircle().setBackgroundResource(R.drawable.circle_orange);
      fourth.getValue().setText(
          ((int) ownConsumption) + " " + App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_ENERGY_UNIT));
    } else
      fourth.setVisibility(View.GONE);
    // Runs later on the view's queue. Emptying the container first keeps the entries from being
    // added twice, and the fourth row is re-attached only when production is positive.
    post(new Runnable() {
      @Override
      public void run() {
        legendContainer.removeAllViews();
        legendContainer.addView(first);
        legendContainer.addView(second);
        legendContainer.addView(third);
        if (produced > 0)
          legendContainer.addView(fourth);
      }
    });
  }

  @Override
  public void onReloadDataNeeded(DateTime reloadDate) {
  }

  /**
   * The chart goes in first and the inner-circle container after it, so in the FrameLayout the
   * centre texts draw over the chart. A null chart leaves the current content unchanged.
   */
  @Override
  public void onPaintFinished(final GraphicalView paintedChart) {
    if (paintedChart != null) {
      post(new Runnable() {
        @Override
        public void run() {
          doughnutChartContainer.removeAllViews();
          doughnutChartContainer.addView(paintedChart);
          doughnutChartContainer.addView(froniusInnerCircleContainer);
        }
      });
    }
  }

  @Override
  public void onDrawGraphicalViewFinished(boolean needManualOnTouchEvent) {
  }

  /**
   * The close button removes the banner at once. The posted step removes it before adding it again
   * aligned to the bottom, so repeated calls with the same banner do not add it twice.
   */
  public void setStatusActive(final FroniusStatusView statusView, int statusCode) {
    statusView.getCloseButton().setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        froniusActualContainer.removeView(statusView);
      }
    });
    post(new Runnable() {
      @Override
      public void run() {
        froniusActualContainer.removeView(statusView);
        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        froniusActualContainer.addView(statusView, rLParams);
      }
    });
  }

  /**
   * A ScrollView takes only one direct child, so its current child is removed before the error
   * view or the normal content is put in.
   */
  public void setErrorActive(final FroniusErrorView errorView, boolean isErrorActive) {
    if (isErrorActive) {
      post(new Runnable() {
        @Override
        public void run() {
          scrollContainer.removeAllViews();
          scrollContainer.addView(errorView);
        }
      });
    } else {
      post(new Runnable() {
        @Override
        public void run() {
          scrollContainer.removeAllViews();
          scrollContainer.addView(froniusContainer);
        }
      });
    }
  }
}
