/*
 * A status banner with a warning icon, a text line and a close icon, inflated into this view.
 * Callers reach each part through the getters. FroniusActualView.setStatusActive wires the close
 * icon to remove the banner and pins the banner to the bottom of its container.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.R;

public class FroniusStatusView extends RelativeLayout
{
    private LayoutInflater mInflater;
    private ImageView iconWarning;
    private ImageView closeButton;
    private TextView statusText;

    public FroniusStatusView(Context context)
    {
        super(context);
        prepareUI();
    }

    public FroniusStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepareUI();
    }

    /**
     * Called from both constructors, so all three fields are set before any getter can be used.
     */
    private void prepareUI()
    {
        this.mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.fronius_status_view, this);

        iconWarning = (ImageView) v.findViewById(R.id.fronius_status_icon);
        closeButton = (ImageView) v.findViewById(R.id.fronius_status_close_icon);
        statusText = (TextView) v.findViewById(R.id.fronius_status_state);
    }

    public TextView getStatusText()
    {
        return statusText;
    }

    public ImageView getCloseButton()
    {
        return closeButton;
    }
    
    public ImageView getWarningIcon()
    {
        return iconWarning;
    }
}
