package com.branoro.brcode.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branoro.brcode.activity.ScanFragment;
import com.google.zxing.Result;

/**
 * The scan screen's plain callback: a read code is handed back to the screen's caller
 * (SCAN_RESULT, SCAN_RESULT_TYPE) and the screen closes. Subclasses add their own handling.
 */
public class DefaultAnalyzeCallback implements AnalyzeCallback {

    protected final Context mContext;

    public DefaultAnalyzeCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onAnalyzeSuccess(@Nullable Bitmap bitmap, @NonNull Result result) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            Intent data = new Intent().putExtra("SCAN_RESULT", result.getText())
                    .putExtra("SCAN_RESULT_TYPE", result.getBarcodeFormat() == null ? "" : result.getBarcodeFormat().toString());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
    }

    @Override
    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    /** A click on one of the scan screen's buttons. */
    public void onClick(@NonNull View view, @Nullable Fragment fragment) {
    }
}
