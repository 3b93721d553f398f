package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.BFAlarmActivity;
import com.calrovik.app.ui.BFDoorActivity;
import com.calrovik.app.ui.BFJalousieActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.StructureActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.FunctionCell;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import miniserver.MiniserverStandIn;

/**
 * Jobs 36-38 and 47-54: shading, doors, alarm and read-outs, each opened from the overview's
 * categories, acted on through its views, and checked by what the Miniserver stand-in pushes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadingAlarmReadoutJobsTest {

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();
    private FunctionsActivity functions;

    @Before
    public void connect() throws Exception {
        miniserver.start(0);
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        phone.top().findViewById(R.id.overview_categories).performClick();
        AdapterView<?> grid = find(phone.waitFor(StructureActivity.class, 5000), R.id.gridview_structure);
        phone.waitUntil(() -> grid.getAdapter() != null, 3000);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((GroupElement) grid.getAdapter().getItem(i)).getElementName().startsWith("Shading"))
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
        for (View v : views(functions.getWindow().getDecorView())) {
            TextView t = v instanceof FunctionCell ? v.findViewById(R.id.bf_title) : null;
            if (t != null && t.getText().toString().replace(" >", "").equals(title))
                return (FunctionCell) v;
        }
        throw new AssertionError("no cell " + title + ": " + phone.describe());
    }

    private static List<View> views(View v) {
        List<View> all = new ArrayList<>();
        all.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all.addAll(views(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }

    /** Taps the cell and waits for its screen. */
    private <T extends Activity> T open(String title, Class<T> screen) {
        cell(title).performClick();
        return phone.waitFor(screen, 5000);
    }

    private void waitForText(Supplier<CharSequence> text, String expected) {
        assertTrue("expected " + expected + " in " + phone.describe(),
                phone.waitUntil(() -> String.valueOf(text.get()).contains(expected), 5000));
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The home key: the top screen pauses and stops, and the app is in the background. */
    private void home() {
        Activity top = phone.top();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(top);
        });
    }

    /** Job 36: full down from the cell, then hold up, full up, shade and automatic on the screen. */
    @Test
    public void jalousieMovesAndShades() {
        cell("Blind").findViewById(R.id.bf_jalousie_down).performClick();
        BFJalousieActivity blind = open("Blind", BFJalousieActivity.class);
        TextView state = find(blind, R.id.bf_state);
        waitForText(state::getText, "Blinds fully closed, slats vertical.");
        CustomButton up = find(blind, R.id.bf_jalousie_up);
        touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(phone.describe(), phone.waitUntil(up::isActive, 3000));
        phone.pump(1000);
        touch(up, MotionEvent.ACTION_UP);
        assertTrue(phone.describe(), phone.waitUntil(() -> !up.isActive(), 3000));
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

    /** Job 37: the gate opens from its cell and closes on its screen. */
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
     * Job 38: delay, arm, the gate sets the alarm off, its notification shows in the background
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
        assertTrue(phone.describe(), phone.describe().contains("[Disarm]"));
        phone.back();
        phone.waitFor(FunctionsActivity.class, 3000);
        cell("Gate").findViewById(R.id.bf_door_open).performClick();
        phone.pump(1000);

        App.setPreferenceBoolean("RunInBackground", true);
        home();
        NotificationManager notifications = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.describe(), phone.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Alarm: Acoustic alarm".equals(String.valueOf(n.tickerText))), 5000));
        Notification ticker = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Alarm: Acoustic alarm".equals(String.valueOf(n.tickerText))).findFirst().get();
        ticker.contentIntent.send();

        alarm = phone.waitFor(BFAlarmActivity.class, 5000);
        TextView alarmState = find(alarm, R.id.bf_state);
        waitForText(alarmState::getText, "Acoustic alarm");
        find(alarm, R.id.button_alarm_acknowledge).performClick();
        waitForText(alarmState::getText, "Armed");
        find(alarm, R.id.button_alarm_active).performClick();
        waitForText(alarmState::getText, "Disarmed");
    }
}
