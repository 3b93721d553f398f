package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.BFAlarmActivity;
import com.calrovik.app.ui.BFDoorActivity;
import com.calrovik.app.ui.BFFroniusActivity;
import com.calrovik.app.ui.BFHourcounterActivity;
import com.calrovik.app.ui.BFJalousieActivity;
import com.calrovik.app.ui.BFTextStateActivity;
import com.calrovik.app.ui.BFTrackerActivity;
import com.calrovik.app.ui.BFWebpageActivity;
import com.calrovik.app.ui.DlgPwInput;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.StructureActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.FunctionCell;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import miniserver.MiniserverStandIn;

/**
 * Shading, doors, alarm and read-outs, each opened from the overview's
 * categories, acted on through its views, and checked by what the Miniserver stand-in pushes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadingAlarmReadoutJobsTest {

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();
    private FunctionsActivity functions;

    @Before
    public void connect() throws Exception {
        // Port 0 takes a free port; getPort() then feeds both the connection and the URL
        // assertions below.
        miniserver.start(0);
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        phone.top().findViewById(R.id.overview_categories).performClick();
        AdapterView<?> grid = find(phone.waitFor(StructureActivity.class, 5000), R.id.gridview_structure);
        // The adapter is null until the structure arrives, and the loop below would fail on
        // getAdapter().getCount() without this wait.
        phone.waitUntil(() -> grid.getAdapter() != null, 3000);
        // The loop does not stop at the first match, so every category whose name starts with
        // "Shading" is clicked, and null items are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GroupElement category = (GroupElement) grid.getAdapter().getItem(i);
            if (category != null && category.getElementName().startsWith("Shading"))
                grid.performItemClick(null, i, i);
        }
        functions = phone.waitFor(FunctionsActivity.class, 5000);
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
    }

    /** The cell whose title is the name (a cell that opens a screen adds " >"). */
    private FunctionCell cell(String title) {
        // The first FunctionCell in pre-order whose title matches wins.
        for (View v : views(functions.getWindow().getDecorView())) {
            TextView t = v instanceof FunctionCell ? v.findViewById(R.id.bf_title) : null;
            // The " >" marker is stripped so that a cell showing "Power meter >" matches the title
            // "Power meter".
            if (t != null && t.getText().toString().replace(" >", "").equals(title))
                return (FunctionCell) v;
        }
        // The failure message carries the phone's description of the screen, to show which cells
        // were there.
        throw new AssertionError("no cell " + title + ": " + phone.describe());
    }

    /**
     * Collects the view and all its descendants, each parent before its children.
     */
    private static List<View> views(View v) {
        List<View> all = new ArrayList<>();
        all.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all.addAll(views(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /**
     * The unchecked cast means a wrong expected type fails where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }

    /** Taps the cell and waits for its screen. */
    private <T extends Activity> T open(String title, Class<T> screen) {
        cell(title).performClick();
        return phone.waitFor(screen, 5000);
    }

    /**
     * A match is a substring match and needs to hold within 5000 ms; String.valueOf turns a null
     * text into "null" instead of throwing.
     */
    private void waitForText(Supplier<CharSequence> text, String expected) {
        assertTrue("expected " + expected + " in " + phone.describe(),
                phone.waitUntil(() -> String.valueOf(text.get()).contains(expected), 5000));
    }

    /** Full down from the cell, then hold up, full up, shade and automatic on the screen. */
    @Test
    public void jalousieMovesAndShades() {
        // The command is sent from the cell before the screen opens, so the screen must show a
        // state already reached.
        cell("Blind").findViewById(R.id.bf_jalousie_down).performClick();
        BFJalousieActivity blind = open("Blind", BFJalousieActivity.class);
        TextView state = find(blind, R.id.bf_state);
        waitForText(state::getText, "Blinds fully closed, slats vertical.");
        CustomButton up = find(blind, R.id.bf_jalousie_up);
        // The finger presses the centre of the button and stays down until finger.up(), so the
        // blind keeps moving for the pumped second.
        PhoneHost.Finger finger = phone.down(up, 0.5f, 0.5f);
        assertTrue(phone.describe(), phone.waitUntil(up::isActive, 3000));
        phone.pump(1000);
        finger.up();
        assertTrue(phone.describe(), phone.waitUntil(() -> !up.isActive(), 3000));
        // Only the suffix is matched, because the percentage depends on how far the blind moved
        // while the button was held.
        waitForText(state::getText, "% closed, slats vertical.");
        blind.findViewById(R.id.bf_jalousie_full_up).performClick();
        waitForText(state::getText, "Blinds fully open, slats horizontal.");
        blind.findViewById(R.id.bf_jalousie_shade).performClick();
        waitForText(state::getText, "Blinds fully closed, slats shading.");
        CustomButton automatic = find(blind, R.id.bf_jalousie_automatic_button);
        assertEquals(View.VISIBLE, automatic.getVisibility());
        automatic.performClick();
        assertTrue(phone.describe(), phone.waitUntil(automatic::isActive, 3000));
    }

    /** The gate opens from its cell and closes on its screen. */
    @Test
    public void doorOpensAndCloses() {
        cell("Gate").findViewById(R.id.bf_door_open).performClick();
        BFDoorActivity gate = open("Gate", BFDoorActivity.class);
        TextView state = find(gate, R.id.bf_state);
        waitForText(state::getText, "Fully open.");
        find(gate, R.id.bf_door_close).performClick();
        waitForText(state::getText, "Fully closed.");
    }

    /**
     * Delay, arm, the gate sets the alarm off, its notification shows in the background
     * and leads to the alarm, which is acknowledged and disarmed.
     */
    @Test
    public void alarmArmsNotifiesAndIsAcknowledged() throws Exception {
        BFAlarmActivity alarm = open("Alarm", BFAlarmActivity.class);
        TextView state = find(alarm, R.id.bf_state);
        waitForText(state::getText, "Disarmed");
        find(alarm, R.id.button_alarm_delayed).performClick();
        waitForText(state::getText, "Arming in");
        CustomButton arm = find(alarm, R.id.button_alarm_active);
        arm.performClick();
        waitForText(state::getText, "Armed");
        // Once armed, the screen offers a Disarm button.
        assertTrue(phone.describe(), phone.describe().contains("[Disarm]"));
        phone.back();
        phone.waitFor(FunctionsActivity.class, 3000);
        cell("Gate").findViewById(R.id.bf_door_open).performClick();
        phone.pump(1000);

        // The background preference is set before going home, so the app keeps its connection and
        // posts the alarm notification.
        App.setPreferenceBoolean("RunInBackground", true);
        phone.home();
        NotificationManager notifications = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.describe(), phone.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Alarm: Acoustic alarm".equals(String.valueOf(n.tickerText))), 5000));
        // The wait above has already seen this notification, so the search finds it again.
        Notification ticker = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Alarm: Acoustic alarm".equals(String.valueOf(n.tickerText))).findFirst().get();
        // Firing the content intent must bring the alarm screen back to the top.
        ticker.contentIntent.send();

        alarm = phone.waitFor(BFAlarmActivity.class, 5000);
        TextView alarmState = find(alarm, R.id.bf_state);
        waitForText(alarmState::getText, "Acoustic alarm");
        find(alarm, R.id.button_alarm_acknowledge).performClick();
        // Acknowledging returns the alarm to Armed, and the same active button that armed it then
        // disarms it.
        waitForText(alarmState::getText, "Armed");
        find(alarm, R.id.button_alarm_active).performClick();
        waitForText(alarmState::getText, "Disarmed");
    }

    /** The text a cell shows in the view with the id. */
    private String cellText(String title, int id) {
        return String.valueOf(((TextView) cell(title).findViewById(id)).getText());
    }

    /** The hour counter's total shows in the cell and its screen, and reset clears it. */
    @Test
    public void hourCounterResets() {
        // Read once without waiting, so the cell must already show the total when the functions
        // screen is up.
        assertEquals("4d 4h 00m 00s", cellText("Heat pump hours", R.id.bf_textstate_state));
        BFHourcounterActivity counter = open("Heat pump hours", BFHourcounterActivity.class);
        // Each unit is an included layout, and its number sits in that layout's
        // hc_timeview_unit_value view.
        TextView days = ((View) find(counter, R.id.hourcounter_days)).findViewById(R.id.hc_timeview_unit_value);
        TextView hours = ((View) find(counter, R.id.hourcounter_hours)).findViewById(R.id.hc_timeview_unit_value);
        // The screen pads hours to two digits, so 4 days 4 hours reads "4d 04h" here but "4d 4h"
        // in the cell.
        waitForText(() -> days.getText() + "d " + hours.getText() + "h", "4d 04h");
        find(counter, R.id.hourcounter_reset_button).performClick();
        waitForText(() -> days.getText() + "d " + hours.getText() + "h", "0d 00h");
        // After the reset, pressing the left arrow must show 4d 14h.
        find(counter, R.id.hc_timeview_left).performClick();
        waitForText(() -> days.getText() + "d " + hours.getText() + "h", "4d 14h");
        phone.back();
        // The brackets make this an exact match that still polls: "[4d 4h 00m 00s]" does not
        // contain "[00s]", only a cell text of exactly "00s" does.
        waitForText(() -> "[" + cellText("Heat pump hours", R.id.bf_textstate_state) + "]", "[00s]");
    }

    /** The gate status text follows the gate, in its cell and on its screen. */
    @Test
    public void textStateShowsGateStatus() {
        cell("Gate").findViewById(R.id.bf_door_open).performClick();
        waitForText(() -> cellText("Gate status", R.id.bf_textstate_state), "Gate: open");
        BFTextStateActivity status = open("Gate status", BFTextStateActivity.class);
        waitForText(((TextView) find(status, R.id.bf_state))::getText, "Gate: open");
    }

    /** The gate log gets an entry for each gate command, with its time. */
    @Test
    public void trackerLogsGate() {
        cell("Gate").findViewById(R.id.bf_door_open).performClick();
        phone.pump(300);
        cell("Gate").findViewById(R.id.bf_door_close).performClick();
        // Any entry carries its time, so a colon in the cell text shows the log has an entry.
        waitForText(() -> cellText("Gate log", R.id.bf_textstate_state), ":");
        open("Gate log", BFTrackerActivity.class);
        waitForText(phone::describe, "Gate: close");
        // The close entry has already been waited for, so the open entry is checked once.
        assertTrue(phone.describe(), phone.describe().contains("Gate: open"));
    }

    /** The power meter and the heating mixer show their read-outs in their cells. */
    @Test
    public void energyMeterAndHeatMixerShowValues() {
        // The power meter's cell shows its total and its actual value in two separate views.
        waitForText(() -> cellText("Power meter", R.id.bf_textstate_state_total), "1234.5 kWh");
        assertEquals("2.35 kW", cellText("Power meter", R.id.bf_textstate_state_actual));
        assertTrue(phone.describe(), phone.describe().contains("[Heating mixer >] [Set 45 \u02daC / Act. 43 \u02daC]"));
        // both have statistics: a tap opens the chart of each
        for (String control : new String[] { "Power meter >", "Heating mixer >" }) {
            // phone.tap matches the full shown title, including the " >" marker.
            assertTrue(phone.tap(control));
            phone.waitFor(StatisticActivity.class, 5000);
            phone.back();
            phone.waitFor(FunctionsActivity.class, 5000);
        }
    }

    /** Taps a tab and returns the texts of its content. */
    private String tab(Activity screen, int index) {
        TabHost tabs = find(screen, android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        // Gives the selected tab time to fill its content before it is read.
        phone.pump(100);
        StringBuilder texts = new StringBuilder();
        // Only shown TextViews count, each wrapped in brackets, so "[3200][W]" means the value
        // view is directly followed by its unit view.
        for (View v : views(tabs.getCurrentView()))
            if (v instanceof TextView && v.isShown())
                texts.append('[').append(((TextView) v).getText()).append(']');
        return texts.toString();
    }

    /** The inverters' actual, total, status and error screens. */
    @Test
    public void pvInverterScreens() {
        BFFroniusActivity roof = open("PV roof", BFFroniusActivity.class);
        waitForText(() -> tab(roof, 0), "[Standby]");
        // Each call to tab() clicks the tab again and reads afresh.
        assertTrue(tab(roof, 0), tab(roof, 0).contains("[3200][W]") && tab(roof, 0).contains("[1100][W]"));
        waitForText(() -> tab(roof, 1), "[5432.00][kWh]");
        phone.back();
        BFFroniusActivity garage = open("PV garage", BFFroniusActivity.class);
        waitForText(() -> tab(garage, 0), "[Inverter error 567]");
    }

    /** The web page screen loads the page the control names, which the stand-in serves. */
    @Test
    public void webPageLoads() throws Exception {
        BFWebpageActivity page = open("Weather page", BFWebpageActivity.class);
        // Robolectric's WebView shadow records the URL the screen asked to load.
        String url = shadowOf((WebView) find(page, R.id.bf_webpage_view)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + miniserver.getPort() + "/web/index.html", url);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Stand-in page"));
    }

    /** The app page hands its address to another app. */
    @Test
    public void appPageOpensOutsideApp() {
        cell("Media app").performClick();
        // The started activity intent is only peeked, not taken off the queue.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + miniserver.getPort() + "/web/index.html?app", view.getDataString());
    }

    /** The garage asks for the visualisation password, asks again after a wrong one. */
    @Test
    public void visualisationPasswordIsAskedAgainWhenWrong() {
        // Operating the garage asks for the visualisation password before the command goes out.
        cell("Garage").findViewById(R.id.bf_door_open).performClick();
        enterPassword(phone.waitFor(DlgPwInput.class, 5000), "1111");
        // Waits for the first dialog to go, so the next waitFor finds the dialog shown again after
        // the wrong password instead of the old one.
        phone.waitUntil(() -> !(phone.top() instanceof DlgPwInput), 3000);
        enterPassword(phone.waitFor(DlgPwInput.class, 5000), "1234");
        phone.waitFor(FunctionsActivity.class, 3000);
        // The door must show fully open, so the command went out after the right password.
        BFDoorActivity garage = open("Garage", BFDoorActivity.class);
        waitForText(((TextView) find(garage, R.id.bf_state))::getText, "Fully open.");
    }

    /**
     * Types the password into the dialog's field and confirms it with the OK button.
     */
    private static void enterPassword(DlgPwInput dialog, String password) {
        ((TextView) dialog.findViewById(R.id.dlg_pin_input)).setText(password);
        dialog.findViewById(R.id.dlg_pin_ok).performClick();
    }
}
