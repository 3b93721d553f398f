/*
 * Drives the app's first-run and navigation flows end to end under Robolectric, through a
 * PhoneHost that launches the app and a MiniserverStandIn started before each test and stopped
 * after it. The static helpers addAndConnect, open, shell and enter are reused by the other job
 * tests. addAndConnect walks from the welcome screen through the archive, the address prompt and
 * the credentials to the overview. open and collect find a grid cell by the joined text of its
 * TextViews. Some tests stop the server or point the app at a socket that never answers, to reach
 * the error and abort paths.
 */
package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.LoadingScreenActivity;
import com.calrovik.app.ui.StructureActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import miniserver.MiniserverStandIn;

/**
 * The start and the first jobs, run from the manifest's launcher activity against the
 * Miniserver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * JUnit 4 creates a new test instance for every test method, so each test gets its own
     * PhoneHost and server object.
     */
    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();

    @Before
    public void startMiniserver() throws Exception {
        // Port 0 is passed, and tests read the bound port back with getPort() when they build the
        // address they type.
        miniserver.start(0);
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included; the phone is shut down before the server is
        // stopped.
        phone.shutdown();
        miniserver.stop();
    }

    /** From a new install: welcome, archive, address, credentials, then the overview. */
    static OverviewActivity addAndConnect(PhoneHost phone, int port, String user, String password) {
        // On a new install the launcher shows FirstLaunchActivity, which the next line waits for
        // before pressing its start button.
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        // The archive screen opens a choice dialog; item 1 is the entry that leads to the address
        // prompt, as the following wait for UserInputActivity shows.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        enter(phone.waitFor(UserInputActivity.class, 5000), "127.0.0.1:" + port);
        CredentialsActivity credentials = phone.waitFor(CredentialsActivity.class, 5000);
        ((TextView) credentials.findViewById(R.id.userinput_username)).setText(user);
        ((TextView) credentials.findViewById(R.id.userinput_password)).setText(password);
        credentials.findViewById(R.id.userinput_save).performClick();
        // The wait is longer here because the connection goes through the loading screen before
        // the overview appears.
        OverviewActivity overview = phone.waitFor(OverviewActivity.class, 20000);
        // the companion app's prompt over the first connection: a user goes on with "Not now"
        phone.tap(overview.getString(R.string.IDS_APPSTRING_KERBEROS_NOT_NOW));
        return overview;
    }

    /** Taps the grid cell that shows the text. */
    static void open(GridView grid, String text) {
        // Each cell is built fresh with getView(i, null, grid) instead of being read from the
        // grid's children, so cells that are not laid out are also found. The first cell whose
        // joined text contains the wanted text is clicked, with position and id both i.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            StringBuilder texts = new StringBuilder();
            collect(cell, texts);
            if (texts.toString().contains(text)) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        // Reached only when no cell contains the text, which fails the test with the text that was
        // looked for.
        throw new AssertionError("no cell " + text);
    }

    /** A view of the shell every screen sits in (titlebar, sidebar, menu). */
    static View shell(Activity screen, int id) {
        // Searching the decor view rather than the content view also reaches views outside the
        // activity layout, such as the titlebar buttons, the sidebar and the menu.
        return screen.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Any screen that has userinput_text and userinput_save works here: the text is set directly,
     * with no key events, and then save is clicked.
     */
    static void enter(Activity input, String text) {
        ((TextView) input.findViewById(R.id.userinput_text)).setText(text);
        input.findViewById(R.id.userinput_save).performClick();
    }

    @Test
    public void firstRunShowsWelcomeThenArchive() {
        phone.launch(null);
        FirstLaunchActivity welcome = phone.waitFor(FirstLaunchActivity.class, 5000);
        // describe() lists the shown texts in brackets; the welcome button's label must appear
        // among them. The description is also used as the failure message, so a failure prints the
        // screen.
        assertTrue(phone.describe(), phone.describe().contains("[" + welcome.getString(R.string.IDS_APPSTRING_FIRST_LAUNCH_GO) + "]"));
        welcome.findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
    }

    /** Welcome, archive and the address prompt, up to the credentials screen. */
    private CredentialsActivity addAddress(int port) {
        // Repeats the first steps of addAndConnect but stops on the credentials screen, so a test
        // can log in with wrong credentials or against a port that does not answer.
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        enter(phone.waitFor(UserInputActivity.class, 5000), "127.0.0.1:" + port);
        return phone.waitFor(CredentialsActivity.class, 5000);
    }

    private static void login(CredentialsActivity credentials, String user, String password) {
        ((TextView) credentials.findViewById(R.id.userinput_username)).setText(user);
        ((TextView) credentials.findViewById(R.id.userinput_password)).setText(password);
        credentials.findViewById(R.id.userinput_save).performClick();
    }

    /**
     * Fails unless the latest dialog is showing, then returns the text of every TextView in its
     * window, each followed by '|'.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Walks the tree depth first, in child order. A TextView "Lamp" alone in a layout yields
     * "Lamp|". Checking ViewGroup separately from TextView also covers a view that is both.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void addMiniserverByAddressConnectsToOverview() {
        addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        assertTrue(phone.describe(), phone.describe().contains("[Lamp]"));
        // seen() keeps the activities that were started, so the loading screen counts even though
        // it has already closed.
        assertTrue(phone.seen().stream().anyMatch(a -> a instanceof LoadingScreenActivity));
    }

    @Test
    public void invalidAddressIsAskedAgain() {
        phone.launch(null);
        phone.waitFor(FirstLaunchActivity.class, 5000).findViewById(R.id.fs_start).performClick();
        phone.waitFor(ArchiveActivity.class, 5000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        UserInputActivity first = phone.waitFor(UserInputActivity.class, 5000);
        enter(first, "not an address");
        // A second UserInputActivity instance, not the first one, shows that the invalid address
        // made the app ask again rather than stay on the same screen.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof UserInputActivity && phone.top() != first, 5000));
        enter(phone.top(), "127.0.0.1:" + miniserver.getPort());
        phone.waitFor(CredentialsActivity.class, 5000);
    }

    @Test
    public void wrongCredentialsAreAskedAgain() {
        CredentialsActivity first = addAddress(miniserver.getPort());
        login(first, "admin", "wrong");
        // The rejected login must open a new credentials screen, and its info line
        // (userinput_info1) must be visible on that retry.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof CredentialsActivity && phone.top() != first, 15000));
        CredentialsActivity again = (CredentialsActivity) phone.top();
        assertEquals(View.VISIBLE, again.findViewById(R.id.userinput_info1).getVisibility());
        login(again, "admin", "admin");
        phone.waitFor(OverviewActivity.class, 20000);
    }

    @Test
    public void connectingCanBeAborted() throws Exception {
        // The socket is bound on loopback with backlog 50 but is never accepted from or answered.
        // The login stays on the loading screen long enough to press abort, and try-with-resources
        // closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            login(addAddress(silent.getLocalPort()), "admin", "admin");
            LoadingScreenActivity loading = phone.waitFor(LoadingScreenActivity.class, 5000);
            loading.findViewById(R.id.titlebar_loading_abort).performClick();
            phone.waitFor(ArchiveActivity.class, 5000);
            // Checks that the abort also ended the background connection attempt, not just the
            // screen.
            assertFalse(BackgroundManager.getManager().isConnecting());
        }
    }

    @Test
    public void connectionErrorIsShown() {
        // The port is read before the server stops, so the typed address points at a port where
        // nothing listens.
        int port = miniserver.getPort();
        miniserver.stop();
        login(addAddress(port), "admin", "admin");
        // The failed connection returns to the archive; the error dialog is then polled for
        // separately because it may appear later.
        phone.waitFor(ArchiveActivity.class, 20000);
        assertTrue(phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertFalse(dialogText().isEmpty());
        // shown once, on the only archive: back returns to the welcome screen
        ShadowDialog.getLatestDialog().dismiss();
        phone.back();
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.top() instanceof FirstLaunchActivity, 5000));
    }

    @Test
    public void storedMiniserverIsPickedFromArchive() {
        addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        // Going back from the overview lands on the archive, which now lists the Miniserver stored
        // by addAndConnect.
        phone.back();
        ArchiveActivity archive = phone.waitFor(ArchiveActivity.class, 10000);
        ListView devices = (ListView) shell(archive, R.id.fragment_archive);
        // Polled because the list adapter may not be set or filled yet. Exactly one entry is
        // expected: the one just added.
        assertTrue(phone.waitUntil(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1, 5000));
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        phone.waitFor(OverviewActivity.class, 20000);
    }

    @Test
    public void laterStartReconnectsToLastMiniserver() {
        addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        // The first host is shut down and a second one is launched. Reaching the overview with no
        // credentials or welcome screen in its history shows that the stored connection survives
        // the restart. This test must shut the second host itself, because @After only stops
        // phone.
        phone.shutdown();
        PhoneHost later = new PhoneHost();
        later.launch(null);
        later.waitFor(OverviewActivity.class, 20000);
        assertTrue(later.seen().stream().noneMatch(a -> a instanceof CredentialsActivity || a instanceof FirstLaunchActivity));
        later.shutdown();
    }

    @Test
    public void roomsAndCategoriesListTheirFunctions() {
        OverviewActivity overview = addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        overview.findViewById(R.id.overview_rooms).performClick();
        StructureActivity rooms = phone.waitFor(StructureActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("Living room"));
        open((GridView) rooms.findViewById(R.id.gridview_structure), "Living room");
        phone.waitFor(FunctionsActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("[Lamp]"));
        // Two backs are needed: from the functions screen to the rooms grid, then to the overview.
        phone.back();
        phone.back();
        phone.waitFor(OverviewActivity.class, 5000).findViewById(R.id.overview_categories).performClick();
        phone.waitFor(StructureActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("Lighting"));
    }

    @Test
    public void sidebarSwitchesGroupAndMenuHomeUpNavigate() {
        OverviewActivity overview = addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        overview.findViewById(R.id.overview_rooms).performClick();
        open((GridView) phone.waitFor(StructureActivity.class, 5000).findViewById(R.id.gridview_structure), "Living room");
        FunctionsActivity living = phone.waitFor(FunctionsActivity.class, 5000);

        // Presses the titlebar's right button and holds it for 200 ms so the sidebar appears, then
        // drags to the sidebar's second entry (child 1), which opens the Kitchen group.
        View press = shell(living, R.id.titlebar_right_button);
        PhoneHost.Finger finger = phone.down(press, 0.5f, 0.5f);
        phone.pump(200);
        ViewGroup letters = (ViewGroup) shell(living, R.id.sidebar_container);
        Rect from = new Rect(), kitchen = new Rect();
        press.getGlobalVisibleRect(from);
        letters.getChildAt(1).getGlobalVisibleRect(kitchen);
        // moveBy is given the pixel distance divided by the density. For example, a 300 px offset
        // at density 2.0 is passed as 150.
        float dp = press.getResources().getDisplayMetrics().density;
        finger.moveBy((kitchen.centerX() - from.centerX()) / dp, (kitchen.centerY() - from.centerY()) / dp).up();
        assertTrue(phone.waitUntil(() -> phone.top() instanceof FunctionsActivity && phone.top() != living, 5000));
        assertTrue(phone.describe(), phone.describe().contains("[Kitchen light]"));

        Activity kitchenScreen = phone.top();
        // The left button opens the menu overlay and cancel hides it; the pump of 500 ms runs
        // before GONE is checked, so the overlay is closed by then.
        shell(kitchenScreen, R.id.titlebar_left_button).performClick();
        assertEquals(View.VISIBLE, shell(kitchenScreen, R.id.activity_calrovik_menu).getVisibility());
        shell(kitchenScreen, R.id.menu_overview_cancel).performClick();
        phone.pump(500);
        assertEquals(View.GONE, shell(kitchenScreen, R.id.activity_calrovik_menu).getVisibility());
        // Clicking the title leaves the current screen; on the screen above it, the right button
        // then leads to the overview.
        shell(kitchenScreen, R.id.titlebar_text).performClick();
        assertTrue(phone.waitUntil(() -> phone.top() != kitchenScreen, 5000));
        shell(phone.top(), R.id.titlebar_right_button).performClick();
        phone.waitFor(OverviewActivity.class, 5000);
    }
}
