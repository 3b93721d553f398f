/*
 * A label and value pair inflated from its own layout into this view. FroniusTotalView uses it for
 * its today, month and year rows and writes both texts through the getters.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.R;

public class FroniusTotalEntryView extends RelativeLayout
{
    private LayoutInflater mInflater;
    private TextView text;
    private TextView value;

    public FroniusTotalEntryView(Context context)
    {
        super(context);
        prepareUI();
    }

    public FroniusTotalEntryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepareUI();
    }

    /**
     * Runs in both constructors, and the two lookups search the layout just inflated into this
     * view.
     */
    private void prepareUI()
    {
        this.mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.fronius_total_entry_view, this);

        text = (TextView) v.findViewById(R.id.fronius_total_text);
        value = (TextView) v.findViewById(R.id.fronius_total_value);
    }

    public TextView getText()
    {
        return text;
    }

    public TextView getValue()
    {
        return value;
    }

}
