package com.calrovik.app.ui.view.WheelView.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items show a text. An item is either the layout itemResource
 * (its text goes into the TextView itemTextResource, or into the root when that id is 0) or, for
 * the (Context) constructor, a plain centred TextView. Subclasses give the count, the texts and the
 * index/value mapping.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Item resource meaning "build a plain TextView instead of inflating a layout". */
    private static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    /** Text size of the plain TextView items, in sp. */
    private static final int DEFAULT_TEXT_SIZE = 24;
    /** Dark text, readable on the wheel's light background. */
    private static final int DEFAULT_TEXT_COLOR = 0xFF111111;
    /** Horizontal padding of the plain TextView items, in dp. */
    private static final int DEFAULT_TEXT_PADDING = 8;

    protected Context context;
    protected LayoutInflater inflater;

    private int itemResourceId;
    private int itemTextResourceId;

    private List<DataSetObserver> dataSetObservers = new ArrayList<DataSetObserver>();

    /**
     * Items are plain TextViews.
     */
    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }

    /**
     * Items are inflated from itemResource; their text goes into the TextView itemTextResource
     * (0: the item's root is the TextView).
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The text of the item at index, or null for none.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : createView(parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text != null ? text : "");
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : createView(parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (!dataSetObservers.contains(observer)) {
            dataSetObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            TextView textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_TEXT_PADDING, context.getResources().getDisplayMetrics());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            textView.setTextColor(DEFAULT_TEXT_COLOR);
            textView.setLines(1);
            textView.setPadding(padding, 0, padding, 0);
            // A TextView that has been laid out needs layout params when its text changes.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return textView;
        }
        if (itemResourceId != 0) {
            return inflater.inflate(itemResourceId, parent, false);
        }
        return null;
    }

    private TextView findTextView(View view) {
        if (view == null) {
            return null;
        }
        View textView = itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId);
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
