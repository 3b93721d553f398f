package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.ArchiveActivity;
import com.calrovik.app.ui.CredentialsActivity;
import com.calrovik.app.ui.FirstLaunchActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.UserInputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import miniserver.MiniserverStandIn;

/**
 * The start and the first jobs, run from the manifest's launcher activity against the
 * Miniserver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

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

    /** From a new install: welcome, archive, address, credentials, then the overview. */
    static OverviewActivity addAndConnect(PhoneHost phone, int port, String user, String password) {
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        enter(phone.waitFor(UserInputActivity.class, 5000), "127.0.0.1:" + port);
        CredentialsActivity credentials = phone.waitFor(CredentialsActivity.class, 5000);
        ((TextView) credentials.findViewById(R.id.userinput_username)).setText(user);
        ((TextView) credentials.findViewById(R.id.userinput_password)).setText(password);
        credentials.findViewById(R.id.userinput_save).performClick();
        return phone.waitFor(OverviewActivity.class, 20000);
    }

    static void enter(Activity input, String text) {
        ((TextView) input.findViewById(R.id.userinput_text)).setText(text);
        input.findViewById(R.id.userinput_save).performClick();
    }

    @Test
    public void firstRunShowsWelcomeThenArchive() {
        phone.launch(null);
        FirstLaunchActivity welcome = phone.waitFor(FirstLaunchActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("[" + welcome.getString(R.string.IDS_APPSTRING_FIRST_LAUNCH_GO) + "]"));
        welcome.findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
    }

    @Test
    public void addMiniserverByAddressConnectsToOverview() {
        addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        assertTrue(phone.describe(), phone.describe().contains("[Lamp]"));
    }
}
