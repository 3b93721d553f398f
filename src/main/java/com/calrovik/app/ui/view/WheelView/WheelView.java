package com.calrovik.app.ui.view.WheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.ui.view.WheelView.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical value picker. It shows VISIBLE_ITEMS rows of its adapter with the current item in the
 * marked middle row; dragging up or down moves the current item one row per item height, and
 * releasing snaps back to the middle row. Every change of the current item is reported to the
 * OnWheelChangedListeners with the old and the new item index.
 */
public class WheelView extends View {

    /** Rows shown at once; the middle one is the current item. */
    private static final int VISIBLE_ITEMS = 5;
    /** Row height used while no item can be measured, in dp. */
    private static final int DEFAULT_ITEM_HEIGHT = 40;

    private static final int BACKGROUND_COLOR = 0xFFF2F2F2;
    private static final int SELECTION_COLOR = 0xFFC8DCF0;
    private static final int SELECTION_LINE_COLOR = 0xFF5A7FA8;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** Pixel offset of the rows while dragging, positive when dragged down. */
    private float scrollOffset = 0;
    private float lastTouchY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /** Parent handed to the adapter for inflating items; never attached. */
    private final LinearLayout itemsParent;
    /** Item views of the rows drawn last, reused by the adapter. */
    private final View[] rowViews = new View[VISIBLE_ITEMS + 2];
    private View measureView;

    private final Paint backgroundPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            adapterChanged();
        }

        @Override
        public void onInvalidated() {
            adapterChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        selectionPaint.setColor(SELECTION_COLOR);
        linePaint.setColor(SELECTION_LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        adapterChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at index, kept inside the adapter's range.
     */
    public void setCurrentItem(int index) {
        scrollOffset = 0;
        moveTo(index);
        invalidate();
    }

    public int getCurrentValue() {
        return viewAdapter.getValue(currentItem);
    }

    public void setCurrentValue(int value) {
        setCurrentItem(viewAdapter.getIndex(value));
    }

    private void adapterChanged() {
        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i] = null;
        }
        measureView = null;
        // A shorter adapter keeps the current item inside its range.
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private void moveTo(int index) {
        int count = getItemsCount();
        if (count <= 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private int getItemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return Math.max(1, height / VISIBLE_ITEMS);
        }
        return Math.max(1, measureItemHeight(getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int measureItemHeight(int width) {
        View item = getMeasureItem(currentItem);
        if (item == null) {
            return (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private View getMeasureItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View item = viewAdapter.getItem(index, measureView, itemsParent);
        if (item != null) {
            measureView = item;
        }
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Wide enough for the widest item.
            int itemsWidth = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getItemsCount(); i++) {
                View item = getMeasureItem(i);
                if (item != null) {
                    item.measure(unspecified, unspecified);
                    itemsWidth = Math.max(itemsWidth, item.getMeasuredWidth());
                }
            }
            width = Math.max(itemsWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            int itemHeight = measureItemHeight(width - getPaddingLeft() - getPaddingRight());
            height = Math.max(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int itemHeight = Math.max(1, height / VISIBLE_ITEMS);
        int centerTop = top + (height - itemHeight) / 2;

        canvas.drawRect(left, top, left + width, top + height, backgroundPaint);
        canvas.drawRect(left, centerTop, left + width, centerTop + itemHeight, selectionPaint);

        int count = getItemsCount();
        if (count > 0) {
            canvas.save();
            canvas.clipRect(left, top, left + width, top + height);
            int half = VISIBLE_ITEMS / 2 + 1;
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            for (int offset = -half; offset <= half; offset++) {
                int index = currentItem + offset;
                if (index < 0 || index >= count) {
                    continue;
                }
                int slot = offset + half;
                View item = viewAdapter.getItem(index, rowViews[slot], itemsParent);
                if (item == null) {
                    continue;
                }
                rowViews[slot] = item;
                item.measure(widthSpec, heightSpec);
                item.layout(0, 0, width, itemHeight);
                canvas.save();
                canvas.translate(left, centerTop + offset * itemHeight + scrollOffset);
                item.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }

        canvas.drawLine(left, centerTop, left + width, centerTop, linePaint);
        canvas.drawLine(left, centerTop + itemHeight, left + width, centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            if (getParent() != null) {
                // Keep a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            dragBy(y - lastTouchY);
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Snap back to the middle row.
            scrollOffset = 0;
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Moves the rows by dy pixels; each full item height moves the current item by one, dragging
     * down shows the items before it.
     */
    private void dragBy(float dy) {
        int itemHeight = getItemHeight();
        scrollOffset += dy;
        int steps = Math.round(scrollOffset / itemHeight);
        if (steps != 0) {
            int old = currentItem;
            moveTo(currentItem - steps);
            scrollOffset -= (old - currentItem) * itemHeight;
        }
        // At either end the rows give way by half an item at most.
        float limit = itemHeight / 2f;
        scrollOffset = Math.max(-limit, Math.min(limit, scrollOffset));
        invalidate();
    }
}
