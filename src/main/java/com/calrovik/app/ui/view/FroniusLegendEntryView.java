/*
 * One legend row made of a coloured dot, a label and a value, inflated into this view. The row
 * sets nothing itself: FroniusActualView.updateLegend fills all three through the getters and sets
 * the dot's background.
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

public class FroniusLegendEntryView extends RelativeLayout
{
    private LayoutInflater mInflater;
    private ImageView legendCircle;
    private TextView text;
    private TextView value;

    public FroniusLegendEntryView(Context context)
    {
        super(context);
        prepareUI();
    }

    public FroniusLegendEntryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepareUI();
    }

    /**
     * Inflating with this view as root attaches the row's children here, so the lookups find them
     * and each getter returns a ready view.
     */
    private void prepareUI()
    {
        this.mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.fronius_actual_legend_view, this);

        legendCircle = (ImageView) v.findViewById(R.id.fronius_legend_circle);
        text = (TextView) v.findViewById(R.id.fronius_legend_text);
        value = (TextView) v.findViewById(R.id.fronius_legend_value);
    }

    public ImageView getLegendCircle()
    {
        return legendCircle;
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
