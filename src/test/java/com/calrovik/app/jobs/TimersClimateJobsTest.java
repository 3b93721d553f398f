package com.calrovik.app.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.BFDaytimerActivity;
import com.calrovik.app.ui.BFDaytimerEntryActivity;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.UserInputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import miniserver.MiniserverStandIn;

/**
 * Jobs 44-46: a daytimer schedule and the intelligent room controller, run from the start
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
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        AdapterView<?> grid = (AdapterView<?>) overview.findViewById(R.id.overview_groups_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((GroupElement) grid.getItemAtPosition(i)).getElementName().equals(category))
                grid.performItemClick(null, i, i);
        }
        Activity functions = phone.waitFor(FunctionsActivity.class, 5000);
        View cell = find(functions.getWindow().getDecorView(),
                v -> v.getTag() instanceof ActionElement && ((ActionElement) v.getTag()).getElementName().equals(control));
        cell.performClick();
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

    /** The shown view whose text is the given one (a button's title, a label). */
    private View text(String text) {
        View v = find(phone.top().getWindow().getDecorView(), t -> t instanceof TextView
                && t.isShown() && text.equals(((TextView) t).getText().toString()));
        if (v == null)
            throw new AssertionError("no [" + text + "] in " + phone.describe());
        return v;
    }

    /** Clicks the clickable view that holds the text. */
    private void click(String text) {
        View v = text(text);
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        phone.pump(0);
    }

    /** A tap: finger down and up. */
    private void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        phone.pump(0);
    }

    private void waitShows(String text, long ms) {
        assertTrue("no [" + text + "] in " + phone.describe(), phone.waitUntil(() -> phone.describe().contains("[" + text + "]"), ms));
    }

    private void enter(String text) {
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), text);
    }

    @Test
    public void editDaytimerSchedule() {
        openControl("Climate", "Water heater");
        BFDaytimerActivity daytimer = phone.waitFor(BFDaytimerActivity.class, 5000);
        waitShows("18.0°", 5000);

        click("New entry");
        BFDaytimerEntryActivity entry = phone.waitFor(BFDaytimerEntryActivity.class, 5000);
        click("Mode");
        UserInputActivity modes = phone.waitFor(UserInputActivity.class, 5000);
        ListView list = (ListView) modes.findViewById(R.id.userinput_list);
        list.performItemClick(null, 0, 0);
        phone.waitFor(BFDaytimerEntryActivity.class, 5000);
        click("Value");
        enter("22.5");
        phone.waitFor(BFDaytimerEntryActivity.class, 5000);
        touch(entry.findViewById(R.id.tv_timepicker_stop).findViewById(R.id.tp_hours_decrease));
        click("Activation required");
        click("Save");

        phone.waitFor(BFDaytimerActivity.class, 5000);
        waitShows("22.5° >", 5000);
        waitShows("Every day", 5000);
        waitShows("Activation required", 5000);
        click("Activate");
        waitShows("22.5°", 5000);

        click("Default value");
        enter("19");
        phone.waitFor(BFDaytimerActivity.class, 5000);
        waitShows("19.0°", 5000);
    }
}
