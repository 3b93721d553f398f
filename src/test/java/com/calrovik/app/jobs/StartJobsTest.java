package com.calrovik.app.jobs;

import static org.junit.Assert.assertTrue;

import com.calrovik.app.R;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.ArchiveActivity;
import com.calrovik.app.ui.FirstLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start and the first jobs, run from the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final PhoneHost phone = new PhoneHost();

    @Test
    public void firstRunShowsWelcomeThenArchive() {
        phone.launch(null);
        FirstLaunchActivity welcome = phone.waitFor(FirstLaunchActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("[" + welcome.getString(R.string.IDS_APPSTRING_FIRST_LAUNCH_GO) + "]"));
        welcome.findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
    }
}
