package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells a listener when the user has scrolled it. The report comes once
 * per touch gesture, when the finger is lifted after the content moved; scrolls made by code (the
 * listener's own fullScroll, flings, animations) are not reported, so a listener that scrolls in
 * answer does not start a loop.
 */
public class ObserveableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObserveableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;
    private int gestureStartX;
    private int gestureStartY;

    public ObserveableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObserveableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            gestureStartX = getScrollX();
            gestureStartY = getScrollY();
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int x = getScrollX();
            int y = getScrollY();
            if (scrollViewListener != null && (x != gestureStartX || y != gestureStartY)) {
                scrollViewListener.onScrollChanged(this, x, y, gestureStartX, gestureStartY);
            }
        }
        return handled;
    }
}
