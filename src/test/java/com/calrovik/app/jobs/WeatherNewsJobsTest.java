/*
 * Drives the app through Robolectric against a local ad server and a Miniserver from
 * MiniserverStandIn, checking the weather screen, the charging screensaver, the about page and the
 * news badge. Each test connects through connect(), taps views found through the window's decor
 * view, and waits on the text tree that phone.describe() returns, using waitToShow or
 * phone.waitUntil with a 5000 ms limit. start() brings both servers up and points the
 * ads.vendor.example property at the ad server. stop() shuts them down and restores or clears the
 * system properties, so the tests do not leak settings into each other.
 */
package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.AboutActivity;
import com.calrovik.app.ui.AdActivity;
import com.calrovik.app.ui.DeviceActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.ScreenSaverActivity;
import com.calrovik.app.ui.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.time.Duration;

import adservice.AdServiceStandIn;
import miniserver.MiniserverStandIn;

/**
 * Weather, screensaver, about and news, run from the start against the Miniserver stand-in and
 * the ad service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsJobsTest {

    private final AdServiceStandIn ads = new AdServiceStandIn();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();
    private PhoneHost phone;
    private String adHost;

    @Before
    public void start() throws Exception {
        ads.start(0);
        // setProperty returns the previous value, which is kept so stop() can put it back.
        adHost = System.setProperty("ads.vendor.example", ads.getHost());
        miniserver.start(0);
        phone = new PhoneHost();
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
        ads.stop();
        if (adHost != null)
            System.setProperty("ads.vendor.example", adHost);
        else
            System.clearProperty("ads.vendor.example");
        // Cleared because the weather test turns weather data off through this property, and any
        // later test would otherwise connect without a forecast.
        System.clearProperty("miniserver.weather");
    }

    private OverviewActivity connect() {
        // Delegates to StartJobsTest with this Miniserver's port and the admin/admin login, and
        // gets back the overview screen the connection ends on.
        return StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
    }

    /** A view of the shell (titlebar, menu) or of the content. */
    private static View view(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private boolean shows(String text) {
        // Matches only text that stands alone between brackets in the description, so "14.5°" does
        // not match "[114.5°]".
        return phone.describe().contains("[" + text + "]");
    }

    private void waitToShow(String... texts) {
        // Polls until every text is shown at the same time, failing after 5000 ms with the full
        // description as the message.
        assertTrue(phone.describe(), phone.waitUntil(() -> {
            for (String text : texts)
                if (!shows(text))
                    return false;
            return true;
        }, 5000));
    }

    private static boolean hasBackground(View view, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so comparing identity
        // shows which resource the background came from.
        Drawable.ConstantState shown = view.getBackground().getConstantState();
        return shown == view.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void weatherShowsTheForecastAndTheAdWithoutData() {
        OverviewActivity overview = connect();
        LocalDate day = LocalDate.now();
        view(overview, R.id.titlebar_weather_button).performClick();
        WeatherActivity weather = phone.waitFor(WeatherActivity.class, 5000);
        // start-weather fetches the forecast: today shows the actual values and their details
        String town = "Stand-in town, ";
        waitToShow("Today", "Tomorrow", "Day after", "14.5°", "PARTLY CLOUDY", "11 km/h", "07:00", "19:30",
                "Felt temperature", "13.0°", "Humidity", "62%", "Precipitation", "0.4 mm", "Pressure", "1016 hPa");
        // the day of the fetch: the click's, or the next one if midnight has passed since
        if (!phone.describe().contains("[" + town + DateTimeFormat.shortDate().print(day) + ", "))
            day = LocalDate.now();
        // The header must read the town, then the short date of the fetch day, then more text.
        assertTrue(phone.describe(), phone.describe().contains("[" + town + DateTimeFormat.shortDate().print(day) + ", "));
        ImageView needle = (ImageView) view(weather, R.id.compass_needle);
        // Only checks that a needle image is set; its rotation is not asserted.
        assertTrue(needle.getDrawable() != null); // the needle is drawn turned by the wind direction

        // the next day: maximum and minimum, its day parts, and a part's details on a tap
        TabHost tabs = (TabHost) weather.findViewById(android.R.id.tabhost);
        // Child 1 is the second tab, the next day.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        waitToShow("Tomorrow", town + DateTimeFormat.shortDate().print(day.plusDays(1)), "19.5°", "14.5°", "Morning", "Afternoon", "Evening");
        View morning = tabs.getCurrentView().findViewById(R.id.weather_morning);
        View details = morning.findViewById(R.id.weather_detail);
        // A day part's details stay hidden until that part is tapped.
        assertEquals(View.GONE, details.getVisibility());
        morning.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());

        // without weather data the Miniserver sends -99999999: the weather ad shows instead
        System.setProperty("miniserver.weather", "off");
        phone.back();
        // Reopening the screen makes it fetch again, now with weather data off.
        view(phone.waitFor(OverviewActivity.class, 5000), R.id.titlebar_weather_button).performClick();
        WeatherActivity ad = phone.waitFor(WeatherActivity.class, 5000);
        WebView page = (WebView) ad.findViewById(R.id.weather_ad);
        // The ad page loads asynchronously, so the test waits for any URL before comparing it.
        assertTrue(phone.describe(), phone.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
        assertEquals("http://" + ads.getHost() + "/pages/weather.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Without data, the forecast tabs are hidden and only the ad page shows.
        assertEquals(View.GONE, ad.findViewById(android.R.id.tabhost).getVisibility());
    }

    @Test
    public void screensaverStartsWhileChargingAndClosesWhenUnplugged() {
        OverviewActivity overview = connect();
        view(overview, R.id.titlebar_right_button).performClick();
        DeviceActivity settings = phone.waitFor(DeviceActivity.class, 5000);
        // Turns the screensaver on in the device settings.
        view(settings, R.id.device_screen_saver).performClick();
        phone.charger(true);
        phone.pump(100);
        // Plugging in does not start the screensaver at once: after 100 ms the settings screen is
        // still on top.
        assertTrue(phone.describe(), phone.top() == settings);
        // Advancing the main looper by 180 seconds gives the delayed screensaver time to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        ScreenSaverActivity saver = phone.waitFor(ScreenSaverActivity.class, 5000);
        TextView time = (TextView) saver.findViewById(R.id.fullscreen_time);
        TextView date = (TextView) saver.findViewById(R.id.fullscreen_date);
        assertTrue(phone.waitUntil(() -> time.getText().toString().matches("\\d\\d:\\d\\d"), 5000));
        // The date reads as a weekday name, a comma, then dd.mm.yyyy, for example "Monday,
        // 03.06.2024".
        assertTrue(date.getText().toString().matches(".+, \\d\\d\\.\\d\\d\\.\\d{4}"));
        // While idle, the screensaver dims the window to 0.2 brightness.
        assertEquals(0.2f, saver.getWindow().getAttributes().screenBrightness, 0.001f);
        View unlock = saver.findViewById(R.id.screensaver_unlock);
        assertEquals(View.GONE, unlock.getVisibility());

        View root = saver.findViewById(R.id.root_layout_screensaver);
        phone.touch(root);
        // A touch restores full brightness and shows the unlock control.
        assertEquals(1f, saver.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, unlock.getVisibility());

        phone.charger(false);
        // Unplugging closes the screensaver and returns to the settings screen it covered.
        phone.waitFor(DeviceActivity.class, 5000);
    }

    @Test
    public void aboutShowsItsTextsAndVersion() {
        OverviewActivity overview = connect();
        view(overview, R.id.titlebar_left_button).performClick();
        // The about entry exists only in the menu that the left titlebar button opens.
        view(overview, R.id.menu_overview_about).performClick();
        AboutActivity about = phone.waitFor(AboutActivity.class, 5000);
        waitToShow(about.getString(R.string.IDS_APPSTRING_ABOUT_HEADER), about.getString(R.string.IDS_APPSTRING_ABOUT_MESSAGE),
                about.getString(R.string.IDS_APPSTRING_ABOUT_WEBSITE), "1.0");
        about.findViewById(R.id.about_image).performClick();
        // Tapping the image starts an ACTION_VIEW intent for the homepage, which Robolectric
        // records instead of launching.
        Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        assertEquals(about.getString(R.string.IDS_APPSTRING_CALROVIK_HOMEPAGE), homepage.getDataString());
    }

    @Test
    public void newsBadgeLeadsToTheNewsPage() {
        OverviewActivity overview = connect();
        View menuButton = view(overview, R.id.titlebar_left_button);
        // The purple background marks unread news; it is set after connecting, so the test waits
        // for it.
        assertTrue(phone.waitUntil(() -> hasBackground(menuButton, R.drawable.titlebar_button_purple_bg), 5000));
        menuButton.performClick();
        view(overview, R.id.menu_overview_news).performClick();
        AdActivity news = phone.waitFor(AdActivity.class, 5000);
        // The news WebView is the first child of the scroll container.
        WebView page = (WebView) ((android.view.ViewGroup) view(news, R.id.activity_calrovik_scroll_container)).getChildAt(0);
        assertEquals("http://" + ads.getHost() + "/pages/news.html", shadowOf(page).getLastLoadedUrl());

        phone.back();
        phone.waitFor(OverviewActivity.class, 5000);
        // Once the news page has been opened, the menu button goes back to its normal background.
        assertTrue(hasBackground(menuButton, R.drawable.titlebar_button_bg));
    }
}
