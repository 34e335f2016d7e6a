/*
 * Paints a watermark whose text and colour are fixed when it is built. The text size is converted
 * from sp to pixels with the context's display metrics. draw() tiles the text over a grid that is
 * rotated and clipped to the bounds. setAlpha and setColorFilter change the one shared Paint and
 * ask for a redraw.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Draws a text repeatedly over its bounds, tilted by -30°, as a watermark.
 */
public class WaterMarkDrawable extends Drawable {

    /**
     * ARGB value: alpha 0x33 is 51 of 255, about 20% opacity, over a grey.
     */
    private static final int DEFAULT_COLOR = 0x33999999;
    private static final float DEFAULT_TEXT_SIZE_SP = 14;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    /**
     * @param color    "#RRGGBB" or "#AARRGGBB"; a faint grey when empty or invalid
     * @param textSize in sp; 14 when not positive
     */
    public WaterMarkDrawable(String text, String color, float textSize, Context context) {
        // A null text becomes empty, and draw() then paints nothing.
        this.text = text == null ? "" : text;
        paint.setColor(parseColor(color));
        float size = textSize > 0 ? textSize : DEFAULT_TEXT_SIZE_SP;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Color.parseColor also accepts colour names. Text it cannot parse throws
     * IllegalArgumentException, which is caught here, so a bad value gives DEFAULT_COLOR.
     */
    private static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // falls back to the default colour
            }
        }
        return DEFAULT_COLOR;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (text.isEmpty() || bounds.isEmpty()) {
            return;
        }
        float textWidth = paint.measureText(text);
        // Columns sit three text heights apart and rows five text heights apart. With a 42 px text
        // size and text 200 px wide, columns repeat every 326 px and rows every 210 px.
        float stepX = textWidth + paint.getTextSize() * 3;
        float stepY = paint.getTextSize() * 5;
        // The grid spans the diagonal on each side of the centre, so it still reaches every corner
        // after the -30° turn. For 300×400 bounds the diagonal is 500, so y runs from centerY-500
        // to centerY+500.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        // The clip keeps the oversized grid inside the bounds, and restore() undoes both the clip
        // and the rotation for later drawing on the canvas.
        canvas.clipRect(bounds);
        canvas.rotate(-30, bounds.centerX(), bounds.centerY());
        for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += stepY) {
            for (float x = bounds.centerX() - diagonal; x < bounds.centerX() + diagonal; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the text covers only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
