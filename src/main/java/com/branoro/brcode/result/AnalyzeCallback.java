package com.branoro.brcode.result;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branoro.brcode.activity.ScanFragment;
import com.google.zxing.Result;

/**
 * Receives what a scan fragment reads: a code from the camera (no bitmap) or from a picture, or a
 * picture with no code in it. It also takes part in the fragment's view and activity results.
 */
public interface AnalyzeCallback {

    void onAnalyzeSuccess(@Nullable Bitmap bitmap, @NonNull Result result);

    void onAnalyzeFailed(@Nullable Bitmap bitmap);

    /** True when the callback handled the request. */
    boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data);

    /** The scan fragment's view is there: wire its buttons. */
    default void onViewCreated(@NonNull Fragment fragment, @NonNull View rootView) {
    }

    default void onDestroy() {
    }
}
