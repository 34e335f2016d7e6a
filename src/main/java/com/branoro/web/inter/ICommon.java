package com.branoro.web.inter;

import android.graphics.drawable.Drawable;

/**
 * Watermark over the page, shown by the web container.
 */
public interface ICommon {

    void showWaterMark(Drawable drawable);

    void hideWaterMark();
}
