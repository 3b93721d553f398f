package com.calrovik.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Adds a mirrored reflection below a bitmap (media covers, the statistic time selector). The
 * result is the original on top, a small gap, then the lower half of the original upside down,
 * fading out towards the bottom.
 */
public class BitmapReflection {

    /** Gap between the original and its reflection, in pixels. */
    private static final int REFLECTION_GAP = 2;
    /** Opacity where the reflection starts; a selected entry gets a stronger reflection. */
    private static final int REFLECTION_ALPHA = 0x60;
    private static final int SELECTED_REFLECTION_ALPHA = 0xA0;

    private BitmapReflection() {
    }

    /**
     * The bitmap with its reflection below, or null if original is null or the bitmap cannot be
     * made.
     */
    public static Bitmap getBitmapWithReflection(Bitmap original) {
        return getBitmapWithReflection(original, false);
    }

    /**
     * As getBitmapWithReflection(Bitmap); a selected entry's reflection starts more opaque.
     */
    public static Bitmap getBitmapWithReflection(Bitmap original, boolean isSelected) {
        if (original == null) {
            return null;
        }
        try {
            int width = original.getWidth();
            int height = original.getHeight();
            int reflectionHeight = height / 2;
            if (width <= 0 || reflectionHeight <= 0) {
                return null;
            }

            Matrix mirror = new Matrix();
            mirror.preScale(1, -1);
            Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
                    reflectionHeight, mirror, false);

            Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(original, 0, 0, null);
            int reflectionTop = height + REFLECTION_GAP;
            canvas.drawBitmap(reflection, 0, reflectionTop, null);
            reflection.recycle();

            // Keep the reflection's pixels only as far as the gradient's alpha goes.
            int startAlpha = isSelected ? SELECTED_REFLECTION_ALPHA : REFLECTION_ALPHA;
            Paint fade = new Paint();
            fade.setShader(new LinearGradient(0, reflectionTop, 0, result.getHeight(),
                    (startAlpha << 24) | 0xFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, reflectionTop, width, result.getHeight(), fade);
            return result;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
