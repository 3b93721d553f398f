/*
 * Shows a three-day weather forecast from the weather element of the current device's structure.
 * In HD mode the layout holds three clickable day overviews above three detail views; otherwise
 * each day gets its own tab. onCreate finds the weather element and picks one of these setup
 * paths; without a device or structure it reconnects and closes. A web ad takes the place of the
 * forecast when there is no weather element, or when a state update carries the invalid sentinel.
 * The activity subscribes to that one state through the StateDispatcher, and onDestroy disposes
 * the day views and unregisters the tab icons.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrovik.app.AdHandler;
import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.WeatherAdHandler;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.weather.WeatherDay;
import com.calrovik.app.element.weather.WeatherField;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.weather.WeatherDayOverView;
import com.calrovik.app.ui.view.weather.WeatherDayView;
import com.calrovik.app.ui.view.weather.WeatherFieldSymbolView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the tab content factory, so each tab's WeatherDayView is built only when
 * createTabContent is called. It is also the click listener for the HD overviews, the listener for
 * the watched weather state and the ad handler's listener.
 */
public class WeatherActivity extends BaseActivity implements TabHost.TabContentFactory, View.OnClickListener, StateDispatcherListener, AdHandler.InfoHandlerEventListener
{
    /**
     * Null when the structure has no weather element; each setup path checks it before reading
     * days from it.
     */
    private BlockfunctionWeatherServer mWeather;
    private TabHost mTabHost;
    /**
     * Compared against the int value of the watched state in onStateChanged; a match switches the
     * screen to the ad.
     */
    private static final int INVALID_VALUE = -99999999;
    /**
     * Non-null only after setupWeathAd has run, and onStateChanged uses this to avoid setting up
     * the ad twice.
     */
    private WebView mAdView;

    // variables only for hd mode
    private View viewBelowTomorrow;
    private View viewBelowDayAfterTomorrow;
    /**
     * These spacer views are only shown or hidden in onClick, depending on which day is selected.
     */
    private View viewBelowAll;

    /**
     * onClick switches on each panel's Integer tag with cases 0, 1 and 2, which match the day
     * index passed to prepareView.
     */
    private WeatherDayOverView weatherOverviewToday;
    private WeatherDayOverView weatherOverviewTomorrow;
    private WeatherDayOverView weatherOverviewDayAfterTomorrow;

    /**
     * In HD mode these come from the layout; in tab mode createTabContent creates them, so they
     * stay null until their tab content is built.
     */
    private WeatherDayView weatherDayViewToday;
    private WeatherDayView weatherDayViewTomorrow;
    private WeatherDayView weatherDayViewDayAfterTomorrow;

    /**
     * Created only in tab mode, with room for one icon per tab; onDestroy unregisters each icon.
     */
    private List<WeatherFieldSymbolView> weatherSymbols;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_weather, false);
        Device mDevice = BackgroundManager.getManager().getCurrentDevice();
        // A structure is needed to find the weather element at all.
        if (mDevice != null && mDevice.getStructure() != null)
        {
            mWeather = mDevice.getStructure().getWeatherActionElement();

            if (App.isInHdMode())
                setupWeatherActivityHD();
            else
                setupWeatherActivity();
        }
        else
        {
            // Logs the error, asks the BackgroundManager to reopen its connection, calls
            // skipLocationUpdate, then closes this screen.
            LoxLog.e(this, "Device or Structure not found!");
            BackgroundManager.getManager().openConnection(true);
            ViewManager.getManager().skipLocationUpdate();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume shows today's detail view and hides the other two. Overview backgrounds and
        // spacer views keep their last state.
        if (App.isInHdMode())
        {
            weatherDayViewToday.setVisibility(View.VISIBLE);
            weatherDayViewTomorrow.setVisibility(View.GONE);
            weatherDayViewDayAfterTomorrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The null checks are needed because in tab mode a day view exists only once its tab
        // content was created.
        if (this.weatherDayViewToday != null)
           this.weatherDayViewToday.dispose();

        if (this.weatherDayViewTomorrow != null)
           this.weatherDayViewTomorrow.dispose();

        if (this.weatherDayViewDayAfterTomorrow != null)
           this.weatherDayViewDayAfterTomorrow.dispose();

        // Overview panels exist only in the HD layout.
        if (App.isInHdMode())
        {
            if (this.weatherOverviewToday != null)
               this.weatherOverviewToday.dispose();

            if (this.weatherOverviewTomorrow != null)
                this.weatherOverviewTomorrow.dispose();

            if (this.weatherOverviewDayAfterTomorrow != null)
                this.weatherOverviewDayAfterTomorrow.dispose();
        }

        // Null in HD mode, because only setupWeatherActivity creates the list.
        if (this.weatherSymbols != null)
        {
            for (WeatherFieldSymbolView symbol : this.weatherSymbols)
            {
                if (symbol != null)
                    symbol.unregister();
            }
        }
    }

    private void setupWeatherActivityHD()
    {
        viewBelowTomorrow           =   this.findViewById(R.id.weather_view_below_tomorrow);
        viewBelowDayAfterTomorrow   =   this.findViewById(R.id.weather_view_below_day_after_tomorrow);
        viewBelowAll                =   this.findViewById(R.id.weather_view_below);

        weatherOverviewToday                =   (WeatherDayOverView) findViewById(R.id.weather_day_overview_today);
        weatherOverviewTomorrow             =   (WeatherDayOverView) findViewById(R.id.weather_day_overview_tomorrow);
        weatherOverviewDayAfterTomorrow     =   (WeatherDayOverView) findViewById(R.id.weather_day_overview_day_after_tomorrow);

        // All three panels share one listener; onClick tells them apart by tag.
        weatherOverviewToday.setOnClickListener(this);
        weatherOverviewTomorrow.setOnClickListener(this);
        weatherOverviewDayAfterTomorrow.setOnClickListener(this);

        weatherDayViewToday     =   (WeatherDayView) findViewById(R.id.weather_day_view_today);
        weatherDayViewTomorrow  =   (WeatherDayView) findViewById(R.id.weather_day_view_tomorrow);
        weatherDayViewDayAfterTomorrow = (WeatherDayView) findViewById(R.id.weather_day_view_day_after_tomorrow);

        if (mWeather != null) {
            // The element is initialized and sent the start command before any day data is read
            // from it.
            mWeather.initialize();

            mWeather.sendCommand("dev/sps/startweather");

            // set title and content
            this.setTitle(mWeather.getElementName());

            // Only today's overview gets both flags true, index 0 and the date state UUID of the
            // current conditions. Tomorrow and the day after get false, false, their index and
            // null. Only today's detail view also receives the current conditions.
            this.weatherOverviewToday.prepareView(mWeather.getDay(0), mWeather.getActual(), true, true, 0, mWeather.getActual().uuidStateDate);
            this.weatherOverviewTomorrow.prepareView(mWeather.getDay(1), mWeather.getActual(), false, false, 1, null);
            this.weatherOverviewDayAfterTomorrow.prepareView(mWeather.getDay(2), mWeather.getActual(), false, false, 2, null);

            this.weatherDayViewToday.prepareView(mWeather.getDay(0), mWeather.getActual());
            this.weatherDayViewTomorrow.prepareView(mWeather.getDay(1), null);
            this.weatherDayViewDayAfterTomorrow.prepareView(mWeather.getDay(2), null);
        }
        else
            setupWeathAd();
    }


    private void setupWeatherActivity()
    {
        // Capacity three, one icon per day tab.
        this.weatherSymbols = new ArrayList<WeatherFieldSymbolView>(3);
        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        // A TabHost found with findViewById must be set up before tabs are added.
        this.mTabHost.setup();

        //add all views we need to handle for switching views
        if (mWeather != null) {
            mWeather.initialize();

            mWeather.sendCommand("dev/sps/startweather");

            // set title and content
            this.setTitle(mWeather.getElementName());
            // Each tab's tag is the day's name, and createTabContent maps the tag back to a day by
            // name, so the three names need to differ.
            this.addTab(this.mWeather.getDay(0));
            this.addTab(this.mWeather.getDay(1));
            this.addTab(this.mWeather.getDay(2));

            this.mTabHost.setCurrentTab(0);
        }
        else
        {
            // hide the empty tab widget and show the ad instead
            findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            setupWeathAd();
            // A placeholder tab tagged "-" is still added, and createTabContent answers it with an
            // empty LinearLayout.
            this.addTab(null);
        }
    }

    private void addTab(WeatherDay day)
    {
        // "-" is the placeholder tag for a null day, recognised in createTabContent.
        String name="-";
        if (day!=null)
            name = day.getName();

        View tmpTabView = LayoutInflater.from(this.mTabHost.getContext()).inflate(R.layout.tabs_bg, null);
        if (day!=null)
        {
            TextView tv = (TextView) tmpTabView.findViewById(R.id.tabs_text);
            tv.setText(name);

            // For today's tab the icon shows the current conditions instead of the day-0 forecast.
            if (day.equals(mWeather.getDay(0)))
                day = mWeather.getActual();

            WeatherFieldSymbolView symbolView = (WeatherFieldSymbolView)tmpTabView.findViewById(R.id.tabs_weather_icon);

            // set tag to differentiate between the views
            symbolView.setTag(day.getWeatherType().getUUID());

            // prepare view with data
            symbolView.prepareView(day.getWeatherType(), true, true);
            // Kept so onDestroy can unregister the icon.
            this.weatherSymbols.add(symbolView);
        }
        // The tag is the day name, and this activity builds the content.
        TabHost.TabSpec tmpTab = this.mTabHost.newTabSpec(name).setIndicator(tmpTabView).setContent(this);
        this.mTabHost.addTab(tmpTab);
    }

    private void setupWeathAd()
    {
        // Sets the ad title, makes the WebView visible, enables JavaScript and zoom, then
        // registers with the weather ad handler and prepares it. The URL arrives later in
        // onAdReceived.
        this.setTitle(R.string.IDS_APPSTRING_AD_WEATHER);
        findViewById(R.id.weather_ad).setVisibility(View.VISIBLE);
        mAdView = (WebView) findViewById(R.id.weather_ad);
        mAdView.setWebViewClient(new AdClient());
        mAdView.getSettings().setJavaScriptEnabled(true);
        mAdView.getSettings().setSupportZoom(true);
        mAdView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mAdView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The cast is needed because register is called on the WeatherAdHandler type.
        WeatherAdHandler adHandler = (WeatherAdHandler)AdHandler.getHandler(AdHandler.AdType.Weather);
        adHandler.register(this);
        adHandler.prepare();
    }

    @Override
    public View createTabContent(String tag)
    {
        View returnView;
        // Example: tag "-" gives an empty layout. A tag equal to day 0's name builds today's view
        // with the current conditions; day 1's name builds tomorrow's view; any other tag falls
        // through to the day-after view.
        if (tag.equals("-")) {
            returnView = new LinearLayout(this);
        }
        else {
            if (tag.equals(mWeather.getDay(0).getName())) {
                this.weatherDayViewToday = new WeatherDayView(this, this.mWeather.getDay(0), this.mWeather.getActual());
                returnView = this.weatherDayViewToday;
            }
            else {
                if (tag.equals(mWeather.getDay(1).getName())){
                    this.weatherDayViewTomorrow = new WeatherDayView(this, this.mWeather.getDay(1), null);
                    returnView = this.weatherDayViewTomorrow;
                }
                else {
                    // Any tag other than the first two day names lands here.
                    this.weatherDayViewDayAfterTomorrow = new WeatherDayView(this, this.mWeather.getDay(2), null);
                    returnView = this.weatherDayViewDayAfterTomorrow;
                }
            }
        }

        return returnView;
    }

    @Override
    public void onClick(View v)
    {
        // The tag is unboxed, so it must be a non-null Integer; values other than 0, 1 and 2
        // change nothing.
        switch ((Integer) v.getTag())
        {
            // The selected overview gets the grey background and the others the verlauf_01
            // drawable. Only the matching detail view stays visible, and the spacers are switched
            // for that day.
            case 0:
                weatherOverviewToday.setBackgroundResource(R.color.grey_bg_weather);
                weatherOverviewTomorrow.setBackgroundResource(R.drawable.verlauf_01);
                weatherOverviewDayAfterTomorrow.setBackgroundResource(R.drawable.verlauf_01);

                weatherDayViewToday.setVisibility(View.VISIBLE);
                weatherDayViewTomorrow.setVisibility(View.GONE);
                weatherDayViewDayAfterTomorrow.setVisibility(View.GONE);

                viewBelowTomorrow.setVisibility(View.GONE);
                viewBelowDayAfterTomorrow.setVisibility(View.VISIBLE);
                viewBelowAll.setVisibility(View.GONE);

                break;
            case 1:
                weatherDayViewToday.setVisibility(View.GONE);

                weatherOverviewTomorrow.setBackgroundResource(R.color.grey_bg_weather);
                weatherOverviewToday.setBackgroundResource(R.drawable.verlauf_01);
                weatherOverviewDayAfterTomorrow.setBackgroundResource(R.drawable.verlauf_01);

                weatherDayViewTomorrow.setVisibility(View.VISIBLE);
                weatherDayViewDayAfterTomorrow.setVisibility(View.GONE);

                viewBelowTomorrow.setVisibility(View.GONE);
                viewBelowDayAfterTomorrow.setVisibility(View.VISIBLE);
                viewBelowAll.setVisibility(View.GONE);

                break;
            // For the last day the spacer below all views is shown and the one below the day after
            // is hidden.
            case 2:
                weatherDayViewToday.setVisibility(View.GONE);
                weatherDayViewTomorrow.setVisibility(View.GONE);

                weatherOverviewToday.setBackgroundResource(R.drawable.verlauf_01);
                weatherOverviewTomorrow.setBackgroundResource(R.drawable.verlauf_01);
                weatherOverviewDayAfterTomorrow.setBackgroundResource(R.color.grey_bg_weather);

                weatherDayViewDayAfterTomorrow.setVisibility(View.VISIBLE);

                viewBelowDayAfterTomorrow.setVisibility(View.GONE);
                viewBelowAll.setVisibility(View.VISIBLE);

                break;
        }
    }


    @Override
    protected void register()
    {
        // Subscribes to the max UUID of field 1 of day 0, the same UUID that onStateChanged checks
        // and unregister removes, before calling the base class.
        StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
        if (mWeather != null && disp!= null)
            disp.register(this, ((WeatherField) mWeather.getDay(0).getFields().get(1)).getUUIDMax());

        super.register();
    }

    @Override
    protected void unregister()
    {
        // Removes the same subscription that register added, then lets the base class unregister.
        StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
        if (mWeather != null && disp!= null)
            disp.unregister(this, ((WeatherField) mWeather.getDay(0).getFields().get(1)).getUUIDMax());

        super.unregister();
    }

    private class AdClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links clicked inside the ad are loaded into the same WebView.
            view.loadUrl(url);
            return false;
        }
    }

    @Override
    public void onAdReceived()
    {
        // The URL is read on the calling thread. loadUrl is posted to the UI thread, where WebView
        // calls must run.
        final String url = AdHandler.getHandler(AdHandler.AdType.Weather).getAdURL();
        if (mAdView != null)
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdView.loadUrl(url);
                }
            });
        }
        // Calls the base class handler after the load has been scheduled.
        super.onAdReceived();
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        // Other states in the map are ignored; only the watched UUID is handled.
        if (states.containsKey(((WeatherField) mWeather.getDay(0).getFields().get(1)).getUUIDMax()))
        {
            // The value is a Number, and its int value is compared with the sentinel.
            Number val = states.get(((WeatherField) mWeather.getDay(0).getFields().get(1)).getUUIDMax()).value;
            // The invalid sentinel replaces the weather display with the ad. In tab mode, the tab
            // widget is hidden and the placeholder tab is added, just as when there is no weather
            // element. Updates may arrive off the UI thread, so the views change on it.
            if (val.intValue()==INVALID_VALUE)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // the ad is already shown
                        if (mAdView != null)
                            return;
                        // no valid weather data, show the ad instead
                        if (App.isInHdMode())
                            setupWeathAd();
                        else
                        {
                            // hide the empty tab widget and show the ad instead
                            findViewById(android.R.id.tabhost).setVisibility(View.GONE);
                            setupWeathAd();
                            addTab(null);
                        }
                    }
                });
            }

        }

    }
}
