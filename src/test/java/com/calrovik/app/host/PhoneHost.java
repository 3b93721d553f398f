package com.calrovik.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a phone, on Robolectric: it starts the activities the app asks for, runs
 * their life cycle as the back stack changes, and lets the main looper run in real time while
 * the app talks to its servers over real sockets.
 */
public class PhoneHost {

    private static final long STEP_MS = 20;

    /**
     * A phone's own TabHost (named in robolectric.properties): Robolectric's stand-in for it builds
     * no tab content, while a phone's asks the factory for a tab's content when the tab first
     * shows and puts it into the tab content frame.
     */
    @Implements(android.widget.TabHost.class)
    public static class PhoneTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class PhoneTabSpec {
    }

    /**
     * The app's static state, as a new process has it. Robolectric keeps one class loader for
     * all tests, so a new phone starts with these fields cleared.
     */
    private static final String[] PROCESS_STATE = {
            "com.calrovik.app.BackgroundManager#mManager", "com.calrovik.app.ui.ViewManager#mViewManager",
            "com.calrovik.app.TaskHandler#mHandler", "com.calrovik.app.StatisticFilesManager#m_instance",
            "com.calrovik.app.StructureManager#instance", "com.calrovik.app.StatisticDataManager#m_instance",
            "com.calrovik.app.DeviceClock#mClock", "com.calrovik.app.BinaryDownloader#mInstance",
            "com.calrovik.app.NewsAdHandler#mNewsHandler", "com.calrovik.app.AdHandler#mWeatherHandler",
            "com.calrovik.app.InformationHandler#mHandler", "com.calrovik.app.archive.Archive#archive",
            "com.calrovik.websocket.SocketHandler#mSocketHandler", "com.calrovik.app.element.ActionElement#lastSender",
            "com.calrovik.app.ui.DlgPwInput#isVisible", "com.calrovik.app.ui.DlgPwInput#receiver",
            "com.calrovik.app.ui.ArchiveActivity#pendingWarning", "com.calrovik.app.ui.LoadingScreenActivity#startingLoadingScreen",
            "com.calrovik.app.App#stayInBg", "com.calrovik.app.App#isInBgMode", "com.calrovik.app.App#resumeDevice",
            "android.support.v4.content.LocalBroadcastManager#mInstance" };

    /**
     * A phone's clock runs on while its main thread is busy (creating a screen): this keeps the
     * simulated clock, by which the app's threads time their messages, up with real time.
     */
    private final Thread mClock = new Thread(() -> {
        long real = System.currentTimeMillis();
        long simulated = android.os.SystemClock.uptimeMillis();
        try {
            long seen = simulated;
            // a clock set back belongs to the next test's phone: this one is gone
            while (android.os.SystemClock.uptimeMillis() >= seen) {
                long lag = System.currentTimeMillis() - real - (android.os.SystemClock.uptimeMillis() - simulated);
                if (lag > 0)
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(lag));
                seen = android.os.SystemClock.uptimeMillis();
                Thread.sleep(STEP_MS);
            }
        } catch (InterruptedException e) {
            // the phone is shut down
        }
    }, "phone-clock");

    /** The intents the app has started and this host has not, oldest first (Robolectric's list). */
    @SuppressWarnings("unchecked")
    private static List<Intent> started() {
        return (List<Intent>) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "startedActivities");
    }

    public PhoneHost() {
        endSocketThread();
        mClock.setDaemon(true);
        mClock.start();
        // The phone's media framework plays any sound it is given (e.g. a ring tone).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // On a phone, URL.getContent() hands back the stream of an image (of any content).
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier phone in this JVM
        }
        try {
            for (String name : PROCESS_STATE) {
                String[] parts = name.split("#");
                java.lang.reflect.Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
            java.lang.reflect.Field pending = Class.forName("com.calrovik.app.ActionDispatcher").getDeclaredField("pendingStates");
            pending.setAccessible(true);
            ((java.util.Collection<?>) pending.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends this phone's connection, as the process ending would. */
    public void shutdown() {
        com.calrovik.app.BackgroundManager.getManager().disconnect();
        pump(100);
        mClock.interrupt();
        endSocketThread();
        org.joda.time.DateTimeUtils.setCurrentMillisSystem();
    }

    /** Sets the phone's wall clock, as the app reads it through Joda-Time, the given time ahead. */
    public void setClockAhead(long ms) {
        org.joda.time.DateTimeUtils.setCurrentMillisOffset(ms);
    }

    /** Ends the app's socket thread, as the end of its process does. */
    private static void endSocketThread() {
        try {
            java.lang.reflect.Field socket = Class.forName("com.calrovik.websocket.SocketHandler").getDeclaredField("mSocketHandler");
            socket.setAccessible(true);
            Object thread = socket.get(null);
            if (thread != null) {
                java.lang.reflect.Field handler = thread.getClass().getDeclaredField("mHandler");
                handler.setAccessible(true);
                android.os.Handler looper = (android.os.Handler) handler.get(thread);
                if (looper != null)
                    looper.getLooper().quit();
                ((Thread) thread).join(2000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Activity> mSeen = new ArrayList<Activity>();
    /** After the home key, until the app shows again: the top activity is stopped. */
    private boolean mBackground;

    /** Starts the launcher activity of the manifest with the given data URL (or none). */
    public Activity launch(String dataUrl) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (dataUrl != null)
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(dataUrl)).setComponent(intent.getComponent());
        start(intent);
        pump(0);
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Every activity that has been on top, oldest first. */
    public List<Activity> seen() {
        return mSeen;
    }

    /** Lets the app run for the given time. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run until the condition holds; false after the timeout. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean())
                return true;
        }
        return condition.getAsBoolean();
    }

    /** Lets the app run until an activity of the class is on top, and returns it. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
        if (!waitUntil(() -> type.isInstance(top()), timeoutMs))
            throw new AssertionError("expected " + type.getSimpleName() + " on top, not " + describe());
        return type.cast(top());
    }

    /** The back key on the top window: a shown dialog's (a cancelable one closes), else the top activity's. */
    public void back() {
        Activity top = top();
        Dialog dialog = dialog();
        int back = android.view.KeyEvent.KEYCODE_BACK;
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, back));
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, back));
        } else if (top != null) {
            // the key goes to the activity as a phone's window hands it on when no view takes it
            if (top.onKeyDown(back, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, back)))
                top.onKeyUp(back, new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_UP, back, 0, 0, 0, 0, android.view.KeyEvent.FLAG_TRACKING));
        }
        pump(0);
    }

    /**
     * A finger on the screen: a phone hands its touch to the window under it, at the window's
     * point, with the time of each event; the views on the way take it as on a phone.
     */
    public class Finger {
        private final View mRoot;
        private final long mDownTime;
        private float mX, mY;

        private Finger(View view, float fx, float fy) {
            android.graphics.Rect shown = new android.graphics.Rect();
            int w = view.getWidth(), h = view.getHeight();
            // a user scrolls the view on screen before touching it
            if (!view.getGlobalVisibleRect(shown) || shown.width() < w || shown.height() < h) {
                view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, w, h), true);
                pump(0);
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            mRoot = view.getRootView();
            mX = at[0] + Math.min(fx * w, w - 1);
            mY = at[1] + Math.min(fy * h, h - 1);
            mDownTime = android.os.SystemClock.uptimeMillis(); // after any scroll: the down's own time
            send(android.view.MotionEvent.ACTION_DOWN);
        }

        private void send(int action) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(mDownTime, android.os.SystemClock.uptimeMillis(), action, mX, mY, 0);
            mRoot.dispatchTouchEvent(e);
            e.recycle();
            pump(0);
        }

        /** Slides the finger by the distance (dp), a few dp a frame, as a finger slides. */
        public Finger moveBy(float dx, float dy) {
            float density = mRoot.getResources().getDisplayMetrics().density;
            int steps = Math.max(1, (int) (Math.max(Math.abs(dx), Math.abs(dy)) / 8));
            for (int i = 0; i < steps; i++) {
                mX += dx * density / steps;
                mY += dy * density / steps;
                send(android.view.MotionEvent.ACTION_MOVE);
            }
            return this;
        }

        /** Lifts the finger. */
        public void up() {
            send(android.view.MotionEvent.ACTION_UP);
        }
    }

    /** A finger put down on the view at the point given as fractions of its width and height. */
    public Finger down(View view, float fx, float fy) {
        return new Finger(view, fx, fy);
    }

    /** A tap on the view's centre. */
    public void touch(View view) {
        touch(view, 0.5f, 0.5f, 0);
    }

    /** A finger on the view at the point (fractions of its size), held for the time, then lifted. */
    public void touch(View view, float fx, float fy, long holdMs) {
        Finger finger = down(view, fx, fy);
        pump(holdMs);
        finger.up();
    }

    /** A finger put down on the view's centre, slid by the distance (dp) and lifted. */
    public void drag(View view, float dx, float dy) {
        down(view, 0.5f, 0.5f).moveBy(dx, dy).up();
    }

    /** The phone's charger plugged in or out: the battery's state changes. */
    public void charger(boolean plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged ? android.os.BatteryManager.BATTERY_PLUGGED_AC : 0));
        pump(0);
    }

    /**
     * The phone turned a quarter: the orientation changes, and the top screen is made again for it
     * (with its saved state and fragments), unless its manifest entry takes the change itself.
     */
    public void rotate() {
        boolean portrait = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        if (!mStack.isEmpty()) {
            ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
            Activity before = top.get();
            top.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            if (top.get() != before) { // made again: its window shows
                top.visible();
                mSeen.add(top.get());
            }
        }
        pump(0);
    }

    private void step() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            // The app's threads go on starting activities while this runs: take them all at once,
            // in the order they were sent.
            List<Intent> started = new ArrayList<Intent>();
            List<Intent> sent = started();
            synchronized (sent) {
                started.addAll(sent);
                sent.clear();
            }
            for (Intent intent : started) {
                start(intent);
                changed = true;
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = mStack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == mStack.size() - 1;
                    mStack.remove(i);
                    finish(c, i);
                    if (wasTop && !mStack.isEmpty() && !mBackground)
                        resumeTop();
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        drawFrame();
    }

    /** The frame a phone draws of its top screen when a view of it has changed. */
    private Bitmap mFrame;

    private void drawFrame() {
        Activity top = top();
        if (top == null || mBackground)
            return;
        View root = top.getWindow().getDecorView();
        if (!root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0)
            return;
        if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight())
            mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(mFrame));
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = null;
        try {
            if (component != null)
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // not one of this app's activities
        }
        if (type == null) {
            // another app (browser, store, mail): a phone shows it, this host prints what it is handed
            System.out.println("outside app: " + outside(intent));
            return;
        }
        int flags = intent.getFlags();
        // a phone clears the task only for a new task's start
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (ActivityController<? extends Activity> c : mStack)
                c.get().finish();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().getClass() == type && !mStack.get(i).get().isFinishing()) {
                    boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                    if (clearTop || i == mStack.size() - 1) {
                        for (int j = mStack.size() - 1; j > i; j--)
                            mStack.get(j).get().finish();
                        if (clearTop && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                            mStack.get(i).get().finish();
                            break;
                        }
                        ActivityController<? extends Activity> same = mStack.get(i);
                        step();
                        if (mBackground) // an activity started from the background brings the app back
                            same.restart();
                        same.newIntent(intent);
                        if (mBackground)
                            same.resume().visible();
                        mBackground = false;
                        return;
                    }
                    break;
                }
            }
        }
        Activity previous = mBackground ? null : top(); // in the background the top is stopped already
        mBackground = false;
        if (previous != null && !previous.isFinishing())
            mStack.get(mStack.size() - 1).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        mStack.add(controller);
        controller.setup();
        mSeen.add(controller.get());
        if (previous != null && !previous.isFinishing())
            controller(previous).stop();
    }

    /** An intent for another app: its action and data (or type), and the intent a chooser offers. */
    private static String outside(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getDataString() != null || intent.getType() != null)
            text.append(' ').append(intent.getDataString() != null ? intent.getDataString() : intent.getType());
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (chosen != null)
            text.append(" (").append(outside(chosen)).append(')');
        return text.toString();
    }

    /** The home key: the top screen pauses and stops, and the app is in the background. */
    public void home() {
        if (!mBackground && !mStack.isEmpty())
            mStack.get(mStack.size() - 1).pause().stop();
        mBackground = !mStack.isEmpty();
        pump(0);
    }

    /** Back to the app from the home screen (its launcher icon): its top screen shows again. */
    public void toApp() {
        if (mStack.isEmpty()) {
            launch(null);
        } else if (mBackground) {
            mBackground = false;
            resumeTop();
        }
        pump(0);
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : mStack)
            if (c.get() == activity)
                return c;
        return null;
    }

    private void finish(ActivityController<? extends Activity> c, int index) {
        Activity a = c.get();
        try {
            if (index == mStack.size() && !mBackground)
                c.pause();
            c.stop().destroy();
        } catch (RuntimeException e) {
            // already stopped or destroyed by the app
        }
        if (!mStack.isEmpty() && index == mStack.size()) {
            Activity caller = top();
            if (shadowOf(a).getResultIntent() != null || shadowOf(a).getResultCode() != Activity.RESULT_CANCELED)
                shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
    }

    private void resumeTop() {
        ActivityController<? extends Activity> c = mStack.get(mStack.size() - 1);
        c.restart().resume().visible();
    }

    /** The top screen: its class and visible texts, with a dialog's texts if one shows. */
    public String describe() {
        Activity top = top();
        if (top == null || mBackground) {
            StringBuilder home = new StringBuilder(top == null ? "(no activity)" : "(home screen)");
            for (android.app.Notification n : notifications())
                home.append(" | notification: [").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                        .append("] [").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append(']');
            return home.toString();
        }
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName()).append(':');
        texts(top.getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append(" | dialog:");
            texts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** The dialog that shows over the top screen, or null: a phone shows a dialog only over the screen that opened it. */
    public Dialog dialog() {
        Activity top = mBackground ? null : top();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && top != null; i--) {
            android.content.Context owner = shown.get(i).getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity))
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (owner == top && shown.get(i).isShowing())
                return shown.get(i);
        }
        return null;
    }

    /** The top window's root view, which takes the touch: the shown dialog's, else the top screen's. */
    public View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The notifications the app shows, oldest first. */
    public static List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The first shown view whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A user's tap on the view of the top window that shows the text, or the list item holding it; false if none shows it. */
    public boolean tap(String text) {
        View view = find(window(), text);
        for (View item = view; item != null && item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                pump(0);
                return true;
            }
            if (item.hasOnClickListeners()) {
                item.performClick();
                pump(0);
                return true;
            }
        }
        return false;
    }

    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0)
                out.append(" [").append(t).append(']');
        }
        if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadedUrl() != null)
            out.append(" [page: ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append(']');
        if (view instanceof android.widget.AbsSeekBar) // a bar's thumb: where it stands of its whole
            out.append(" [").append(((android.widget.AbsSeekBar) view).getProgress()).append('/').append(((android.widget.AbsSeekBar) view).getMax()).append(']');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), out);
        }
    }

    /** Writes a PNG of the top screen. */
    public void snapshot(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
