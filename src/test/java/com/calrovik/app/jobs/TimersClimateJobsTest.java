/*
 * Drives the daytimer and intelligent room controller screens after a first-start connection to
 * MiniserverStandIn. Every helper polls through until, which delegates to PhoneHost.waitUntil.
 * text finds a shown TextView whose text is the given one or that text plus " >". click presses
 * its nearest clickable ancestor. find searches the view tree with a predicate. dragTo moves a
 * WheelView in 4 px steps. This class has its own addAndConnect, which presses save on the
 * credentials screen from the main looper. openControl combines it with category and cell lookup,
 * so every test starts on a control's screen.
 */
package com.calrovik.app.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.ArchiveActivity;
import com.calrovik.app.ui.BFDaytimerActivity;
import com.calrovik.app.ui.BFDaytimerEntryActivity;
import com.calrovik.app.ui.BFDaytimerTLActivity;
import com.calrovik.app.ui.BFDaytimerTLDetailActivity;
import com.calrovik.app.ui.BFDaytimerTLEntryPropertiesActivity;
import com.calrovik.app.ui.BFDaytimerTLSetTimesActivity;
import com.calrovik.app.ui.CredentialsActivity;
import com.calrovik.app.ui.FirstLaunchActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrSelTemperatureActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlMainActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSetTempActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSetTimeActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSetTimerPopUpActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSettingsActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSettingsSelModeActivity;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlTempsOverviewActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.UserInputActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.WheelView.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import miniserver.MiniserverStandIn;

/**
 * A daytimer schedule and the intelligent room controller, run from the start
 * against the Miniserver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TimersClimateJobsTest {

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();

    @Before
    public void startMiniserver() throws Exception {
        miniserver.start(0);
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
    }

    /** Connects, opens the category from the overview's favourites and clicks the control's cell. */
    private void openControl(String category, String control) {
        OverviewActivity overview = addAndConnect();
        // HD mode uses a different grid id for the categories. Every item whose GroupElement name
        // equals the category is clicked, with a null view.
        AdapterView<?> grid = (AdapterView<?>) overview.findViewById(App.isInHdMode() ? R.id.overview_cat_grid : R.id.overview_groups_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((GroupElement) grid.getItemAtPosition(i)).getElementName().equals(category))
                grid.performItemClick(null, i, i);
        }
        // the category's functions: FunctionsActivity on a phone, StructureActivity on a tablet
        View[] cell = new View[1];
        // The one-element array lets the lambda keep the cell it found. The condition holds once
        // the overview is no longer on top and some view carries an ActionElement tag named after
        // the control.
        assertTrue(phone.describe(), until(() -> !(phone.top() instanceof OverviewActivity) && (cell[0] = find(phone.top().getWindow().getDecorView(),
                v -> v.getTag() instanceof ActionElement && ((ActionElement) v.getTag()).getElementName().equals(control))) != null, 5000));
        cell[0].performClick();
    }

    /**
     * StartJobsTest.addAndConnect, but the credentials are saved from the main looper, so the
     * host starts the loading screen in the same step. Saved from the test thread, the loading
     * screen waits a host step, and a fast stand-in connection can then ask for a second one from
     * its own thread, which the host starts after the overview (over it).
     */
    private OverviewActivity addAndConnect() {
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), "127.0.0.1:" + miniserver.getPort());
        CredentialsActivity credentials = phone.waitFor(CredentialsActivity.class, 5000);
        ((TextView) credentials.findViewById(R.id.userinput_username)).setText("admin");
        ((TextView) credentials.findViewById(R.id.userinput_password)).setText("admin");
        new Handler(Looper.getMainLooper()).post(() -> credentials.findViewById(R.id.userinput_save).performClick());
        // Unlike StartJobsTest.addAndConnect, this returns the overview without tapping any
        // prompt.
        return phone.waitFor(OverviewActivity.class, 20000);
    }

    private boolean until(BooleanSupplier condition, long ms) {
        return phone.waitUntil(condition, ms);
    }

    private <T extends Activity> T waitFor(Class<T> type) {
        // Only the top activity is checked, and the failure message includes the current screen
        // description.
        if (!until(() -> type.isInstance(phone.top()), 5000))
            throw new AssertionError("expected " + type.getSimpleName() + " on top, not " + phone.describe());
        return type.cast(phone.top());
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The shown view whose text is the given one (a button's title, a label, a submenu's "title >"), once it shows. */
    private View text(String text) {
        View[] v = new View[1];
        // A label "Settings" also matches a view showing "Settings >". Only shown views count, and
        // the first match in pre-order wins.
        if (!until(() -> (v[0] = find(phone.top().getWindow().getDecorView(), t -> t instanceof TextView && t.isShown()
                && (text.equals(((TextView) t).getText().toString()) || (text + " >").equals(((TextView) t).getText().toString())))) != null, 5000))
            throw new AssertionError("no [" + text + "] in " + phone.describe());
        return v[0];
    }

    /** Clicks the clickable view that holds the text. */
    private void click(String text) {
        View v = text(text);
        // Labels are often inside a clickable row or button, so the walk goes up through parents
        // until a clickable view is found.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        until(() -> true, 0);
    }

    /** Waits until the button that holds the text shows itself active. */
    private void waitActive(String text) {
        text(text);
        // After text has waited for the label, this looks for a CustomButton holding a TextView
        // with exactly that text (the " >" form is not accepted here), then polls isActive.
        CustomButton button = (CustomButton) find(phone.top().getWindow().getDecorView(), b -> b instanceof CustomButton
                && find(b, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString())) != null);
        assertTrue("[" + text + "] not active in " + phone.describe(), until(button::isActive, 5000));
    }

    /** Drags the wheel, a few pixels at a time, until it shows the item. */
    private void dragTo(WheelView wheel, int item) {
        // The press starts at the wheel's centre. Each step moves 4 px up while the current item
        // is below the target and 4 px down otherwise. For example, going from item 0 to item 23
        // repeats -4 moves until the item reaches 23.
        PhoneHost.Finger finger = phone.down(wheel, 0.5f, 0.5f);
        while (wheel.getCurrentItem() != item)
            finger.moveBy(0, wheel.getCurrentItem() < item ? -4 : 4);
        finger.up();
    }

    /** The back key, pressed and released. */
    private void backKey() {
        // The top activity is captured first, so the wait can tell that back actually left the
        // screen.
        Activity screen = phone.top();
        phone.back();
        assertTrue(phone.describe(), until(() -> phone.top() != screen, 5000));
    }

    private void waitShows(String text, long ms) {
        // Matches either "[text]" or "[text >]" in describe(). For example, "22.5° >" matches
        // "[22.5° >]".
        boolean shows = until(() -> phone.describe().contains("[" + text + "]") || phone.describe().contains("[" + text + " >]"), ms);
        assertTrue("no [" + text + "] in " + phone.describe(), shows);
    }

    private void enter(String text) {
        StartJobsTest.enter(waitFor(UserInputActivity.class), text);
    }

    @Test
    public void editDaytimerSchedule() {
        openControl("Climate", "Water heater");
        BFDaytimerActivity daytimer = waitFor(BFDaytimerActivity.class);
        waitShows("18.0°", 5000);

        click("New entry");
        BFDaytimerEntryActivity entry = waitFor(BFDaytimerEntryActivity.class);
        click("Mode");
        UserInputActivity modes = waitFor(UserInputActivity.class);
        ListView list = (ListView) modes.findViewById(R.id.userinput_list);
        // Picks the first mode in the list.
        list.performItemClick(null, 0, 0);
        waitFor(BFDaytimerEntryActivity.class);
        click("Value");
        enter("22.5");
        waitFor(BFDaytimerEntryActivity.class);
        // The hours arrow of the entry's stop-time picker is pressed once, so the stop time
        // differs from the default.
        phone.touch(entry.findViewById(R.id.tv_timepicker_stop).findViewById(R.id.tp_hours_decrease));
        click("Activation required");
        click("Save");

        waitFor(BFDaytimerActivity.class);
        waitShows("22.5° >", 5000);
        waitShows("Every day", 5000);
        waitShows("Activation required", 5000);
        // The entry saved with "Activation required" must be activated before its 22.5° value
        // shows.
        click("Activate");
        waitShows("22.5°", 5000);

        click("Default value");
        enter("19");
        waitFor(BFDaytimerActivity.class);
        waitShows("19.0°", 5000);
    }

    /**
     * U+02DA (ring above) followed by C, the unit text the room controller screens show. The
     * daytimer screens use "°" instead.
     */
    private static final String C = "\u02daC";

    @Test
    public void roomClimateTemperatureTimerAndServiceMode() {
        openControl("Climate", "Room climate");
        BFIRoomCtrlMainActivity irc = waitFor(BFIRoomCtrlMainActivity.class);
        // The main screen shows two temperatures separated by " | "; the second is the one the
        // following steps change.
        waitShows("21.3" + C + " | 21.0" + C, 5000);
        waitShows("Manual heating", 5000);

        // One press of plus raises the second temperature from 21.0 to 21.5.
        phone.touch(irc.findViewById(R.id.irctrl_temp_sel).findViewById(R.id.tp_plus));
        waitShows("21.3" + C + " | 21.5" + C, 5000);

        click("Start timer");
        click("Set duration");
        waitFor(BFIRoomCtrlSetTimeActivity.class);
        click("Temperature");
        waitFor(BFIRoomCtrSelTemperatureActivity.class);
        click("Comfort temperature heating");
        waitFor(BFIRoomCtrlSetTimeActivity.class);
        // The set-time screen shows the chosen temperature's name and value separated by a tab.
        waitShows("Comfort temperature heating\t22.0" + C, 5000);
        click("Start timer");
        waitFor(BFIRoomCtrlMainActivity.class);
        // With the duration left unchanged, the timer shows one hour remaining and the comfort
        // value of 22.0. Stopping it restores 21.5.
        waitShows("Temperature timer\nRemaining:  1h  0m", 5000);
        waitShows("21.3" + C + " | 22.0" + C, 5000);
        click("Stop timer");
        waitShows("Start timer", 5000);
        waitShows("21.3" + C + " | 21.5" + C, 5000);

        click("Settings");
        waitFor(BFIRoomCtrlSettingsActivity.class);
        click("Operating mode");
        waitFor(BFIRoomCtrlSettingsSelModeActivity.class);
        click("Service mode");
        waitFor(BFIRoomCtrlMainActivity.class);
        waitShows("SERVICE MODE", 5000);
        // In service mode the button must also show itself active, not just be clickable.
        click("Heating on, cooling on");
        waitActive("Heating on, cooling on");
        click("End service mode");
        waitShows("Manual heating", 5000);
    }

    /**
     * The sw600dp qualifier selects the tablet resources, where "Start timer" first opens a popup
     * that offers "Set end time".
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void roomClimateTimerOnTablet() {
        openControl("Climate", "Room climate");
        waitFor(BFIRoomCtrlMainActivity.class);
        click("Start timer");
        waitFor(BFIRoomCtrlSetTimerPopUpActivity.class);
        click("Set end time");
        BFIRoomCtrlSetTimeActivity setTime = waitFor(BFIRoomCtrlSetTimeActivity.class);
        waitShows("End time", 5000);
        // Day wheel item 1 is tomorrow, as the remaining-time check below shows.
        dragTo((WheelView) setTime.findViewById(R.id.wv_day), 1);
        click("Start timer");
        waitFor(BFIRoomCtrlMainActivity.class);
        // tomorrow at this time: 24 h, or 23 h 59 min if the minute turned meanwhile
        assertTrue(phone.describe(), until(() -> phone.describe().matches(
                "(?s).*\\[Temperature timer\nRemaining: ( 1d  0h|23h 59m)\\].*\\[Stop timer\\].*"), 5000));
        // While this timer runs, the second temperature reads 19.0.
        waitShows("21.3" + C + " | 19.0" + C, 5000);
    }

    @Test
    public void roomClimateSettings() {
        openControl("Climate", "Room climate");
        waitFor(BFIRoomCtrlMainActivity.class);
        waitShows("Manual heating", 5000);

        click("Settings");
        waitFor(BFIRoomCtrlSettingsActivity.class);
        click("Operating mode");
        waitFor(BFIRoomCtrlSettingsSelModeActivity.class);
        click("Automatic heating");
        waitFor(BFIRoomCtrlMainActivity.class);
        // Automatic heating changes the second temperature to 19.0.
        waitShows("Automatic heating", 5000);
        waitShows("21.3" + C + " | 19.0" + C, 5000);

        click("Settings");
        waitFor(BFIRoomCtrlSettingsActivity.class);
        waitActive("Heating schedule");
        click("Heating schedule");
        BFDaytimerTLActivity schedule = waitFor(BFDaytimerTLActivity.class);
        // The mode button tagged Integer 3 opens the detail that the next check shows titled
        // "Workday".
        find(schedule.findViewById(R.id.dt_modes_container), v -> Integer.valueOf(3).equals(v.getTag())).performClick();
        waitFor(BFDaytimerTLDetailActivity.class);
        waitShows("Heating schedule\nWorkday", 5000);
        click("New entry");
        waitFor(BFDaytimerTLEntryPropertiesActivity.class);
        click("Temperature");
        waitFor(BFIRoomCtrSelTemperatureActivity.class);
        click("Comfort temperature heating");
        waitFor(BFDaytimerTLEntryPropertiesActivity.class);
        waitShows("Comfort temperature heating\t22.0" + C, 5000);
        click("Start time");
        BFDaytimerTLSetTimesActivity times = waitFor(BFDaytimerTLSetTimesActivity.class);
        // The start is set to 00:00. The end-time field is then selected, and the same wheels are
        // set to hour 24 and minute 0, which gives 24:00.
        dragTo((WheelView) times.findViewById(R.id.wv_hour), 0);
        dragTo((WheelView) times.findViewById(R.id.wv_min), 0);
        phone.touch(times.findViewById(R.id.dt_entry_endtime));
        dragTo((WheelView) times.findViewById(R.id.wv_hour), 24);
        dragTo((WheelView) times.findViewById(R.id.wv_min), 0);
        // Back closes the time screen, and the properties screen then shows both times.
        backKey();
        waitFor(BFDaytimerTLEntryPropertiesActivity.class);
        waitShows("00:00 o'clock", 5000);
        waitShows("24:00 o'clock", 5000);
        click("Save");
        waitFor(BFDaytimerTLDetailActivity.class);
        waitShows("00:00 - 24:00", 5000);
        backKey();
        waitFor(BFDaytimerTLActivity.class);
        backKey();

        click("Temperatures");
        waitFor(BFIRoomCtrlTempsOverviewActivity.class);
        click("Comfort temperature heating");
        BFIRoomCtrlSetTempActivity setTemp = waitFor(BFIRoomCtrlSetTempActivity.class);
        // Item 23 of this wheel shows 23.0 for the comfort temperature, which then appears in the
        // temperatures overview and on the main screen.
        dragTo((WheelView) setTemp.findViewById(R.id.wv_hour), 23);
        waitShows("23.0" + C, 5000);
        backKey();
        waitFor(BFIRoomCtrlTempsOverviewActivity.class);
        waitShows("23.0" + C, 5000);
        // Two backs, first to settings and then to the controller's main screen.
        backKey();
        backKey();
        waitFor(BFIRoomCtrlMainActivity.class);
        waitShows("21.3" + C + " | 23.0" + C, 5000);
        waitShows("Comfort temperature heating", 5000);
    }
}
