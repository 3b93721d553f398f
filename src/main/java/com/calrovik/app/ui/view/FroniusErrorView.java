/*
 * Inflates a layout with one text line into itself and exposes that text, so a caller can set the
 * message before the view replaces the normal content.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.R;

public class FroniusErrorView extends RelativeLayout
{
    private LayoutInflater mInflater;
    private TextView errorText;

    public FroniusErrorView(Context context)
    {
        super(context);
        prepareUI();
    }

    public FroniusErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepareUI();
    }

    private void prepareUI()
    {
        this.mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.fronius_error_view, this);

        errorText = (TextView) v.findViewById(R.id.fronius_error_state);
    }

    /**
     * Returns the view found in prepareUI, which both constructors run, so it is ready once the
     * object exists.
     */
    public TextView getErrorText()
    {
        return errorText;
    }
}
