/*
 * Base LinearLayout for cells whose background drawable is chosen from a
 * UIDefinitions.BackgroundType. The type is set either from the CustomView XML attribute when
 * inflated with attributes, or by calling setBackgroundType later. The one-argument constructor
 * leaves the background untouched.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;

public abstract class CustomView extends LinearLayout {


    public CustomView(Context context) {
        super(context);
    }

    /**
     * Reads index 0 of the CustomView styleable as an integer index into BackgroundType. -1 marks
     * the attribute as absent, so the current background is kept.
     */
    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
            int backgroundTypeIndex = typedArray.getInt(0, -1);
            // Recycled as soon as the integer is read; the array must not be used after this.
            typedArray.recycle();

            if (backgroundTypeIndex != -1) {
                setBackgroundType(UIDefinitions.BackgroundType.get(backgroundTypeIndex));
            }
        }
    }

    /**
     * Maps each BackgroundType constant to a drawable and applies it with setBackgroundResource.
     * Plain, selected and purple variants each have their own drawable. A null argument throws
     * NullPointerException at the switch.
     */
    public void setBackgroundType(UIDefinitions.BackgroundType backgroundType) {
        int resourceToSet;
        switch (backgroundType) {
            case Bottom:
                resourceToSet = R.drawable.cell_bg_bottom;
                break;
            case BottomLeft:
                resourceToSet = R.drawable.cell_bg_bottom_left;
                break;
            case BottomRight:
                resourceToSet = R.drawable.cell_bg_bottom_right;
                break;
            case Top:
                resourceToSet = R.drawable.cell_bg_top;
                break;
            case Left:
                resourceToSet = R.drawable.cell_bg_left;
                break;
            case Right:
                resourceToSet = R.drawable.cell_bg_right;
                break;
            case Rounded:
                resourceToSet = R.drawable.cell_bg_rounded;
                break;
            case RoundedPurple:
                resourceToSet = R.drawable.purple_bg_rounded;
                break;
            case TopLeft:
                resourceToSet = R.drawable.cell_bg_top_left;
                break;
            case TopRight:
                resourceToSet = R.drawable.cell_bg_top_right;
                break;
            case TopPurple:
                resourceToSet = R.drawable.purple_bg_top;
                break;
            case SelectedBottom:
                resourceToSet = R.drawable.cell_bg_selected_bottom;
                break;
            case SelectedPlain:
                resourceToSet = R.drawable.cell_bg_selected_corners;
                break;
            case SelectedRounded:
                resourceToSet = R.drawable.cell_bg_selected_rounded;
                break;
            case SelectedTop:
                resourceToSet = R.drawable.cell_bg_selected_top;
                break;
            // Every constant without its own case falls back to cell_bg_corners, so any other
            // BackgroundType value still gets a background.
            default:
                resourceToSet = R.drawable.cell_bg_corners;
                break;
        }

        setBackgroundResource(resourceToSet);
    }

}
