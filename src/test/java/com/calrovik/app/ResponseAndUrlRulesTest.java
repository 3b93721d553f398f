/*
 * Checks two parsing paths on Robolectric. SimpleResponseParser reads an LL reply's control, value
 * and Code attributes. NavigationUrl turns a saved activity stack or a deep link into host, user,
 * password, group and function fields. The stack test writes the URL with createUrlString and
 * parses it again, so it passes only if writing and reading agree.
 */
package com.calrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.BaseActivity;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.NavigatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Text replies of the Miniserver, and locations written and read as navigation URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseAndUrlRulesTest {

    /**
     * Shared by the function screen's fragment and the control paths below, so each assert
     * compares against the same id.
     */
    private static final String FUNCTION_UUID = "0b734138-037d-034e-ffff403fb0c34b9e";

    /** A screen on the stack that shows a function. */
    public static class FunctionScreen extends BaseActivity implements NavigatorActivity {
        @Override
        public String getNavigationFragment() {
            // The fragment the navigation URL records for this screen; the stack test expects this
            // id back as functionUUID.
            return "function/" + FUNCTION_UUID;
        }
    }

    @Test
    public void replyGivesControlValueAndSuccess() {
        SimpleResponseParser ok = new SimpleResponseParser(
                "<LL control=\"dev/cfg/mac\" value=\"50:4F:94:10:00:01\" Code=\"200\"/>");
        ok.parse();
        assertEquals("dev/cfg/mac", ok.getControl());
        assertEquals("50:4F:94:10:00:01", ok.getValue());
        assertTrue(ok.wasSuccessful());

        // With Code 500 and no value attribute, getValue gives null and wasSuccessful is false;
        // Code 200 above counts as success.
        SimpleResponseParser failed = new SimpleResponseParser(
                "<LL control=\"dev/sps/ios/AB12/" + FUNCTION_UUID + "/on\" Code=\"500\"/>");
        failed.parse();
        assertEquals("dev/sps/ios/AB12/" + FUNCTION_UUID + "/on", failed.getControl());
        assertNull(failed.getValue());
        assertFalse(failed.wasSuccessful());
    }

    @Test
    public void savedLocationIsReadBack() {
        Device device = new Device("127.0.0.1:8080");
        device.setSerialNumber("504F94100001");
        // The one group the read-back URL must hold comes from this intent extra of the
        // FunctionsActivity screen.
        Intent groupIntent = new Intent().putExtra("GroupElement", new GroupElement(GroupElement.TYPE_ROOM, 3));
        List<BaseActivity> stack = new ArrayList<BaseActivity>();
        stack.add(new FunctionScreen());
        stack.add(Robolectric.buildActivity(FunctionsActivity.class, groupIntent).get());

        String saved = NavigationUrl.createUrlString(device, stack);
        NavigationUrl url = new NavigationUrl(saved);
        // The saved URL names the device by the serial number set above, not by its address, and
        // carries no user.
        assertEquals("504F94100001", url.host);
        assertEquals(1, url.groups.size());
        assertEquals(new GroupElement(GroupElement.TYPE_ROOM, 3), url.groups.get(0));
        assertEquals(FUNCTION_UUID, url.functionUUID);
        assertNull(url.user);
    }

    @Test
    public void deepLinkCarriesHostUserAndPassword() {
        // The password is percent-encoded: %40 reads back as @, and the colon after the first one
        // stays in the password, so admin:p%40ss:w gives user admin and password p@ss:w.
        NavigationUrl url = new NavigationUrl(NavigationUrl.SCHEME + "admin:p%40ss:w@127.0.0.1:8080/category");
        assertEquals("127.0.0.1:8080", url.host);
        assertEquals("admin", url.user);
        assertEquals("p@ss:w", url.password);
        assertEquals(GroupElement.TYPE_CATEGORY, url.groupType);
        assertTrue(url.groups.isEmpty());
        assertNull(url.functionUUID);
    }
}
