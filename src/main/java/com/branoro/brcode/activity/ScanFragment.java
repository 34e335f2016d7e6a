/*
 * Contract the reflectively built scan fragment must meet, so that CodeUtils and CaptureActivity
 * can set its callback, request decoding of a file path or bitmap, and switch the flash.
 */
package com.branoro.brcode.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branoro.brcode.result.AnalyzeCallback;

public interface ScanFragment {
    void setScanMode(boolean isContinuousScan);

    void setAnalyzeCallback(@Nullable AnalyzeCallback analyzeCallback);

    void decodeFile(@NonNull Context context, @NonNull String bitmapPath);

    void decodeBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap);

    void flashAction(boolean isOn);
}
