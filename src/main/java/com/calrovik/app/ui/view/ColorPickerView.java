package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hue/saturation field at full brightness, as BFColorPickerActivity reads touches on it: x runs
 * through the hue from 0 at the left edge to 360 at the right edge, y through the saturation from
 * 0 (white) at the top to 1 (the pure hue) at the bottom.
 */
public class ColorPickerView extends View {

    /** Hues 0, 60, ..., 360 at full saturation and brightness. */
    private static final int[] HUE_COLORS = new int[] { Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

    private final Paint huePaint = new Paint();
    private final Paint saturationPaint = new Paint();

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUE_COLORS, null, Shader.TileMode.CLAMP));
        // White fading out downwards: at saturation s the colour is (1 - s) white over s hue.
        saturationPaint.setShader(new LinearGradient(0, 0, 0, h, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h, saturationPaint);
    }
}
