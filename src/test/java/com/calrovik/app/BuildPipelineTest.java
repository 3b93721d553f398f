package com.calrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The build pipeline: the manifest's Application is started and res/ is found by R.java's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void appStartsFromManifestAndReadsResourcesByRJavaIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertEquals("OK", App.getStringResource(R.string.IDS_APPSTRING_APP_OK));
        assertEquals(0xFFFFFFFF, App.getColorResource(R.color.white));
    }
}
