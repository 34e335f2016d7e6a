package com.branoro.widget.watermark;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.branoro.commonui.widget.WaterMarkDrawable;

/**
 * Watermarks laid over documents and pictures.
 */
public final class WaterContainer {

    private WaterContainer() {
    }

    /**
     * The text as a watermark in the default colour and size.
     */
    public static Drawable getDefaultDrawable(Context context, String text) {
        return new WaterMarkDrawable(text, null, 0, context);
    }
}
