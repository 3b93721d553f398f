package com.calrovik.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that can render itself into a bitmap without being attached to a window: it is
 * measured at its own (wrap content) size, laid out and drawn.
 */
public class TextViewAsBitmap extends TextView {

    public TextViewAsBitmap(Context context) {
        super(context);
    }

    /**
     * The text as it would show, padding included, or null if it has no size.
     */
    public Bitmap getBitmap() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
