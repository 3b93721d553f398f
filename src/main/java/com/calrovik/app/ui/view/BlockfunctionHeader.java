/*
 * Inflates a header layout into this LinearLayout and keeps references to its title, icon and two
 * state text views, which the public setters then fill. Both constructors run the same inflation
 * step, so the references exist before any setter is called.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;

public class BlockfunctionHeader extends LinearLayout {

    private TextView mTitle;
    private ImageView mIcon;
    private TextView mState;
    private TextView mTinyState;
    private LayoutInflater mInflater;

    public BlockfunctionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareHeader(context);
    }

    public BlockfunctionHeader(Context context) {
        super(context);
        prepareHeader(context);
    }

    private void prepareHeader(Context context){
        mInflater = LayoutInflater.from(context);
        // With this as root, the inflated children are attached here and this layout is returned,
        // so the lookups below search this view's own children.
        LinearLayout header = (LinearLayout)mInflater.inflate(R.layout.activity_blockfunction, this);
        mTitle = (TextView)header.findViewById(R.id.bf_title);
        mIcon = (ImageView)header.findViewById(R.id.bf_icon);
        mState = (TextView)header.findViewById(R.id.bf_state);
        mTinyState = (TextView)header.findViewById(R.id.bf_tinystate);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setStateText(String stateText, int color) {
        mState.setText(stateText);
        // A color of -1 keeps the current text color, so callers can change only the text.
        if(color != -1)
            mState.setTextColor(color);
    }

    public void setTinyStateText(String stateText){
        mTinyState.setText(stateText);
    }

    public void setIcon(int resID){
        mIcon.setImageResource(resID);
    }

    public void setIcon(Bitmap icon){
        mIcon.setImageBitmap(icon);
    }
}
