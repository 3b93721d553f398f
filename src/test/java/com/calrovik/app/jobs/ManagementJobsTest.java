package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.ArchiveActivity;
import com.calrovik.app.archive.Archive;
import com.calrovik.app.ui.CredentialsActivity;
import com.calrovik.app.ui.DeviceActivity;
import com.calrovik.app.ui.FirstLaunchActivity;
import com.calrovik.app.ui.BFJalousieActivity;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.LaunchActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.SearchActivity;
import com.calrovik.app.ui.UserInputActivity;
import com.calrovik.app.ui.view.CustomButton;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import miniserver.MiniserverStandIn;

/**
 * Managing Miniservers, each run from the start against the
 * Miniserver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementJobsTest {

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
        System.clearProperty("239.255.255.250:1900");
        System.clearProperty("resolver.vendor.example");
    }

    /** From a new install to the archive's "new Miniserver" choice, and picks the item. */
    private ArchiveActivity chooseNew(int item) {
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        ArchiveActivity archive = phone.waitFor(ArchiveActivity.class, 5000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return archive;
    }

    private void signIn(String user, String password) {
        CredentialsActivity credentials = phone.waitFor(CredentialsActivity.class, 5000);
        ((TextView) credentials.findViewById(R.id.userinput_username)).setText(user);
        ((TextView) credentials.findViewById(R.id.userinput_password)).setText(password);
        credentials.findViewById(R.id.userinput_save).performClick();
    }

    /** Clicks a view of the screen's shell (title bar), outside the content BaseActivity searches. */
    private void clickShell(int id) {
        phone.top().getWindow().getDecorView().findViewById(id).performClick();
    }

    /** The back key from the overview: disconnected, the archive lists the stored Miniserver. */
    private void toArchive() {
        phone.back();
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.top() instanceof ArchiveActivity && !phone.top().isFinishing()
                && !BackgroundManager.getManager().isConnected() && phone.describe().contains("[Stand-in Miniserver >]"), 5000));
    }

    /** The first view of the type in the cell that shows the name. */
    private View cellControl(String name, Class<? extends View> type) {
        View view = find(phone.top().getWindow().getDecorView(), v -> v instanceof TextView && name.equals(((TextView) v).getText().toString()));
        for (View cell = view; cell != null; cell = (View) cell.getParent()) {
            View control = find(cell, type::isInstance);
            if (control != null)
                return control;
        }
        throw new AssertionError("no " + type.getSimpleName() + " by " + name + " in " + phone.describe());
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private boolean shows(String text, long ms) {
        return phone.waitUntil(() -> phone.describe().contains(text), ms);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }


    /**
     * A link from outside, with its own user and password, connects and opens its room and its
     * function, whose structure that user has not stored yet.
     */
    @Test
    public void deepLinkSignsInAndOpensItsRoom() {
        String link = "calrovik://guest:welcome@127.0.0.1:" + miniserver.getPort() + "/room/1/function/09000036-0001-0001-ffff504f94100000";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LaunchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        phone.back();
        phone.launch(link);
        phone.waitFor(BFJalousieActivity.class, 20000);
        phone.back();
        phone.waitFor(FunctionsActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("Living room]"));
        assertTrue(phone.describe(), phone.describe().contains("[Lamp]"));
    }

    /** Search in Wi-Fi finds the stand-in by SSDP, shows its friendly name and connects. */
    @Test
    public void searchFindsMiniserverAndConnects() {
        System.setProperty("239.255.255.250:1900", "127.0.0.1:" + miniserver.getSearchPort());
        chooseNew(0);
        SearchActivity search = phone.waitFor(SearchActivity.class, 5000);
        ListView list = (ListView) search.findViewById(R.id.archive_devices);
        assertTrue(phone.waitUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(phone.describe(), shows("[Stand-in Miniserver]", 2000));
        shadowOf(list).performItemClick(0);
        signIn("admin", "admin");
        phone.waitFor(OverviewActivity.class, 20000);
        assertTrue(phone.describe(), shows("[Lamp]", 2000));
    }

    /** The demo Miniserver of the strings (127.0.0.1:7091, admin/admin) is the stand-in. */
    @Test
    public void demoMiniserverConnects() throws Exception {
        MiniserverStandIn demo = new MiniserverStandIn();
        demo.start(7091);
        try {
            chooseNew(2);
            phone.waitFor(OverviewActivity.class, 20000);
            assertTrue(phone.describe(), shows("[Lamp]", 2000));
        } finally {
            phone.shutdown();
            demo.stop();
        }
    }

    /** Cloud DNS: not registered stops with the error; registered with a warning connects. */
    @Test
    public void cloudDnsNotRegisteredThenWarning() {
        System.setProperty("resolver.vendor.example", "127.0.0.1:" + miniserver.getPort());
        miniserver.setSetting("cloudDns", "not_registered");
        chooseNew(1);
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), "resolver.vendor.example/504F94100001");
        signIn("admin", "admin");
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_CLOUDDNS_NOT_REGISTERED_MESSAGE_ERROR), 20000));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        miniserver.setSetting("cloudDns", "not_registered_warning");
        phone.waitFor(ArchiveActivity.class, 5000);
        clickShell(R.id.titlebar_right_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), "resolver.vendor.example/504F94100001");
        signIn("admin", "admin");
        phone.waitFor(OverviewActivity.class, 20000);
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_CLOUDDNS_NOT_REGISTERED_MESSAGE), 5000));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.describe(), shows("[Lamp]", 2000));
        assertEquals("127.0.0.1:" + miniserver.getPort(), BackgroundManager.getManager().getCurrentDevice().resolvedUrl);
    }

    /** The Miniserver at the stored address reports another serial; OK, after a turn of the phone, stores the new one. */
    @Test
    public void changedSerialIsConfirmed() {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        toArchive();
        miniserver.setSetting("mac", "50:4F:94:10:00:02");
        shadowOf((ListView) phone.top().findViewById(R.id.fragment_archive)).performItemClick(0);
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_DEVICE_OTHER_SERIAL_NUMBER_DIALOG), 10000));
        phone.rotate(); // the question is asked again on the turned screen
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_DEVICE_OTHER_SERIAL_NUMBER_DIALOG), 2000));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor(OverviewActivity.class, 20000);
        assertEquals("504F94100002", BackgroundManager.getManager().getCurrentDevice().getSerialNumber());
        assertTrue(Archive.getArchive().getDevice("504F94100002") != null);
    }

    /** A command while the Miniserver is gone shows the bad-connection popup; abort drops it. */
    @Test
    public void badConnectionPopupAborts() {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        View lamp = cellControl("Lamp", CustomButton.class);
        miniserver.stop();
        phone.pump(3000);
        lamp.performClick();
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_ABORT_RESEND_ATTEMPT), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.bad_conn_abort).performClick();
        assertTrue(phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        assertTrue(phone.describe(), phone.describe().contains("[Lamp]"));
    }

    /** Settings: rename, run in background, screensaver, reload the structure, feedback, log out. */
    @Test
    public void deviceSettings() {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        clickShell(R.id.titlebar_right_button);
        DeviceActivity settings = phone.waitFor(DeviceActivity.class, 5000);
        assertTrue(phone.describe(), shows("[admin " + string(R.string.IDS_APPSTRING_LOGOUT) + "]", 2000));
        settings.findViewById(R.id.device_name).performClick();
        StartJobsTest.enter(phone.waitFor(UserInputActivity.class, 5000), "Home");
        phone.waitFor(DeviceActivity.class, 5000);
        assertTrue(phone.describe(), shows("[Home]", 2000));

        settings.findViewById(R.id.device_run_in_bg).performClick();
        assertTrue(App.getPreferenceBoolean("RunInBackground"));
        settings.findViewById(R.id.device_screen_saver).performClick();
        assertTrue(App.getPreferenceBoolean("IsScreenSaverOn"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.device_screen_saver_text).getVisibility());

        settings.findViewById(R.id.device_reload_data).performClick();
        phone.waitFor(OverviewActivity.class, 20000);
        assertTrue(phone.describe(), shows("[Lamp]", 2000));

        clickShell(R.id.titlebar_right_button);
        settings = phone.waitFor(DeviceActivity.class, 5000);
        settings.findViewById(R.id.device_send_feedback).performClick();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.device_user).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        assertTrue(phone.describe(), shows("[Home >]", 2000));
        assertEquals("", Archive.getArchive().getDevice("504F94100001").users.getPassword("admin"));
    }

    /** The remove icon and Yes delete the stored Miniserver. */
    @Test
    public void deleteStoredMiniserver() {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        toArchive();
        phone.top().findViewById(R.id.device_remove).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.pump(200);
        assertEquals(null, Archive.getArchive().getDevice("504F94100001"));
        assertFalse(phone.describe(), phone.describe().contains("[Stand-in Miniserver >]"));
    }

    /** With run in background, the app keeps its connection behind a notification that leads back. */
    @Test
    public void runInBackgroundWithNotification() throws Exception {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        clickShell(R.id.titlebar_right_button);
        phone.waitFor(DeviceActivity.class, 5000).findViewById(R.id.device_run_in_bg).performClick();
        phone.back();
        phone.waitFor(OverviewActivity.class, 5000);
        phone.home();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.waitUntil(() -> shadowOf(notifications).size() == 1, 5000));
        assertTrue(BackgroundManager.getManager().isConnected());
        Intent back = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(OverviewActivity.class.getName(), back.getComponent().getClassName());
    }

    /** An old config version brings the "try the companion app" prompt, which opens the store. */
    @Test
    public void companionAppPromptForOldConfig() {
        miniserver.setSetting("version", "5.66.4.23");
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        assertTrue(phone.describe(), shows(string(R.string.IDS_APPSTRING_KERBEROS_OUTDATED_CONFIG_MESSAGE), 2000));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("market://details?id=com.calrovik.kerberos", store.getDataString());
    }
}
