package com.calrovik.app.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the system UI for a full-screen activity (the screen saver). The flags choose what is
 * hidden: FLAG_FULLSCREEN (2) the status bar, FLAG_HIDE_NAVIGATION (4) the navigation bar; 6 hides
 * both. Android shows the navigation bar again on a touch; it is hidden again after a short delay.
 */
public class SystemUiHider {

    /** Hide the status bar. */
    private static final int FLAG_FULLSCREEN = 0x2;
    /** Hide the navigation bar. */
    private static final int FLAG_HIDE_NAVIGATION = 0x4;
    /** Delay before the navigation bar is hidden again after Android showed it, in ms. */
    private static final int HIDE_AGAIN_DELAY = 3000;

    private final Activity activity;
    private final View anchorView;
    private final int flags;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * A hider for the activity; anchorView is a view of its content that carries the system UI
     * visibility.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    /**
     * Hides the chosen bars now and keeps the navigation bar hidden.
     */
    public void setup() {
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        anchorView.removeCallbacks(hideRunnable);
                        anchorView.postDelayed(hideRunnable, HIDE_AGAIN_DELAY);
                    }
                }
            });
        }
        hide();
    }

    private void hide() {
        if ((flags & FLAG_FULLSCREEN) != 0) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
