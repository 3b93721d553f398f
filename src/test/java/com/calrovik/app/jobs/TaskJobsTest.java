/*
 * Exercises recording, editing and deleting tasks through the UI, checking each result against the
 * task list that MiniserverStandIn returns from tasks(). Both tests connect with
 * StartJobsTest.addAndConnect. The first records a Lamp click in the menu's "New task" mode and
 * saves it through the editor. The second adds two tasks through BackgroundManager's task handler,
 * deletes one, and moves the other to the current minute so that it runs. The private helpers
 * search the decor view: row finds a task list row by text, and lampToggle takes the first
 * CustomButton in the first SwitchView.
 */
package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.Task;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.DateInputActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.TaskActivity;
import com.calrovik.app.ui.TaskEditorActivity;
import com.calrovik.app.ui.UserInputActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.SwitchView;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import miniserver.MiniserverStandIn;

/** Record, edit, save, list, edit and delete tasks against the Miniserver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * The id carried between the task name and the value in the task strings that are built and
     * checked here, as in "Evening/" + LAMP + "/1".
     */
    private static final String LAMP = "0f1a2b01-0001-0001-ffff504f94100001";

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

    /** Menu "New task", a Lamp click is held, the left button opens the editor, save. */
    @Test
    public void recordTaskFromMenuAndSaveIt() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        view(overview, R.id.titlebar_left_button).performClick();
        // pump(0) lets the menu's posted work run before its "New task" item is clicked.
        phone.pump(0);
        view(overview, R.id.menu_overview_new_task).performClick();
        phone.pump(0);
        CustomButton lamp = lampToggle(overview);
        lamp.performClick();
        // In recording mode the click is only held: after 1.5 s the button is still inactive and
        // the server has no task yet.
        phone.pump(1500);
        assertFalse("held, not sent", lamp.isActive());
        assertTrue(miniserver.tasks().isEmpty());

        view(overview, R.id.titlebar_left_button).performClick();
        TaskEditorActivity editor = phone.waitFor(TaskEditorActivity.class, 5000);
        editor.findViewById(R.id.task_editor_name).performClick();
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), "Evening");
        phone.waitFor(TaskEditorActivity.class, 5000);
        editor.findViewById(R.id.task_editor_start_date).performClick();
        DateInputActivity date = phone.waitFor(DateInputActivity.class, 5000);
        // one minute on (or back at :59, where the picker would carry into the hour)
        phone.touch(date.findViewById("59".equals(text(date, R.id.tp_minutes_value)) ? R.id.tp_minutes_decrease : R.id.tp_minutes_increase));
        // The expected start is read back from the picker after the change, with seconds always
        // ":00", to match the saved task string.
        String time = text(date, R.id.tp_hours_value) + ":" + text(date, R.id.tp_minutes_value) + ":00";
        date.findViewById(R.id.dateinput_save).performClick();
        phone.waitFor(TaskEditorActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("[Evening]"));
        editor.findViewById(R.id.task_editor_save).performClick();
        phone.waitFor(OverviewActivity.class, 5000);

        // Saving uploads asynchronously, hence the 15 s poll. Exactly one task must arrive, ending
        // for example with " 18:42:00 Evening/" + LAMP + "/1".
        assertTrue(phone.describe(), phone.waitUntil(() -> !miniserver.tasks().isEmpty(), 15000));
        assertEquals(1, miniserver.tasks().size());
        assertTrue(miniserver.tasks().get(0), miniserver.tasks().get(0).endsWith(" " + time + " Evening/" + LAMP + "/1"));
        // The toggle is looked up again after saving. Recording is now over, so a click is sent to
        // the server and the button becomes active.
        lamp = lampToggle(overview);
        assertFalse(lamp.isActive());
        lamp.performClick();
        assertTrue("sent again once recording stopped", phone.waitUntil(lampToggle(overview)::isActive, 5000));
    }

    /**
     * Menu "Show tasks" lists two tasks; one is deleted, the other is edited to start now
     * (delete and add), so the stand-in runs it and the Lamp goes on.
     */
    @Test
    public void listEditAndDeleteTasks() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        // The minute arrow does not carry into the date: the start a minute on stays on this day.
        phone.waitUntil(() -> new LocalDateTime().plusMinutes(1).getMillisOfDay() >= 60000, 61000);
        LocalDateTime now = new LocalDateTime();
        // Two tasks in the list format that Task.extractTasks parses, separated by ", ": Morning
        // in three hours with value 0, and Evening in one minute with value 1.
        String list = at(now.plusHours(3)) + " Morning/" + LAMP + "/0, " + at(now.plusMinutes(1)) + " Evening/" + LAMP + "/1";
        for (Task task : Task.extractTasks(list))
            BackgroundManager.getManager().getTaskHandler().addTask(task);
        assertTrue(phone.waitUntil(() -> miniserver.tasks().size() == 2, 5000));

        view(overview, R.id.titlebar_left_button).performClick();
        phone.pump(0);
        view(overview, R.id.menu_overview_show_tasks).performClick();
        TaskActivity tasks = phone.waitFor(TaskActivity.class, 5000);
        assertTrue(phone.describe(), phone.waitUntil(() -> row(tasks, "Morning>") != null && row(tasks, "Evening>") != null, 5000));
        // Lets that reload finish before a row is removed, so the list being changed is the one
        // that was just loaded.
        phone.pump(1000); // the list loads again 250 ms after the screen resumes

        row(tasks, "Morning>").findViewById(R.id.task_entry_remove).performClick();
        // After removal, only Evening must remain both on screen and on the server.
        assertTrue(phone.describe(), phone.waitUntil(() -> row(tasks, "Morning>") == null && row(tasks, "Evening>") != null, 15000));
        assertEquals(1, miniserver.tasks().size());

        row(tasks, "Evening>").performClick();
        TaskEditorActivity editor = phone.waitFor(TaskEditorActivity.class, 5000);
        editor.findViewById(R.id.task_editor_start_date).performClick();
        DateInputActivity date = phone.waitFor(DateInputActivity.class, 5000);
        // One minute back moves Evening's start from now plus one minute to the current minute.
        // When it is saved the server runs it at once, so its task list ends up empty.
        phone.touch(date.findViewById(R.id.tp_minutes_decrease));
        date.findViewById(R.id.dateinput_save).performClick();
        phone.waitFor(TaskEditorActivity.class, 5000);
        editor.findViewById(R.id.task_editor_save).performClick();
        phone.waitFor(TaskActivity.class, 5000);
        assertTrue("replaced and run", phone.waitUntil(() -> miniserver.tasks().isEmpty(), 5000));

        phone.back();
        phone.waitFor(OverviewActivity.class, 5000);
        // The edited task has value 1, so running it switches the Lamp on; this is checked on the
        // overview's toggle.
        assertTrue("the edited task ran", phone.waitUntil(() -> lampToggle(overview).isActive(), 5000));
    }

    private static String at(LocalDateTime time) {
        // The same "yyyy-MM-dd HH:mm:ss" form the server's task strings use.
        return time.toString("yyyy-MM-dd HH:mm:ss");
    }

    /** The list row of the task whose text contains the given text, or null. */
    private static View row(Activity tasks, String text) {
        // Rows are matched by substring on task_entry_value, and the first match wins. The null
        // return doubles as the check that a row is gone.
        ViewGroup container = (ViewGroup) tasks.findViewById(R.id.layout_task_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (((TextView) row.findViewById(R.id.task_entry_value)).getText().toString().contains(text))
                return row;
        }
        return null;
    }

    /** A view of the activity, shell views (titlebar, menu) included. */
    private static View view(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static CustomButton lampToggle(Activity activity) {
        // The overview's first SwitchView, in depth-first order, is taken as the Lamp's cell, and
        // its first CustomButton is the toggle.
        SwitchView cell = find(activity.getWindow().getDecorView(), SwitchView.class);
        return find(cell, CustomButton.class);
    }

    /**
     * Pre-order search: the view itself is tested first, then each child subtree in order. Returns
     * null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
