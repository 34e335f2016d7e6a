/*
 * Static entry points for decoding without the camera screen. Each call builds a new scan fragment
 * by reflection from a string resource, attaches a callback and asks the fragment to decode a file
 * path or bitmap. The synchronous bitmap variant blocks on a latch until the callback reports
 * success or failure, so it has to run off the main thread. The extra keys here are the ones
 * CaptureActivity puts in its intent and forwards as fragment arguments.
 */
package com.branoro.brcode.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.zxing.Result;
import com.branoro.brcode.R;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.brcode.result.DefaultAnalyzeCallback;

import java.lang.reflect.Constructor;
import java.util.concurrent.CountDownLatch;

public class CodeUtils {
    public static final String TAG = CodeUtils.class.getSimpleName();
    public static final String EXTRA_DECODE_MODE = "mode";
    public static final String EXTRA_SHOW_INPUT = "show_manual_input";

    /**
     * If the fragment class cannot be built, getScanFragment returns null, nothing is decoded and
     * the callback is never invoked.
     */
    public static void analyzeBitmap(@NonNull Context context, @NonNull String bitmapPath, AnalyzeCallback analyzeCallback) {
        ScanFragment fragment = (ScanFragment) getScanFragment(context);
        if (fragment != null) {
            fragment.setAnalyzeCallback(analyzeCallback);
            fragment.decodeFile(context, bitmapPath);
        }
    }

    public static void analyzeBitmap(@NonNull Context context, Bitmap bitmap, AnalyzeCallback analyzeCallback) {
        ScanFragment fragment = (ScanFragment) getScanFragment(context);
        if (fragment != null) {
            fragment.setAnalyzeCallback(analyzeCallback);
            fragment.decodeBitmap(context, bitmap);
        }
    }

    /**
     * 解析二维码计图片
     * 耗時操作 必須在 另外線程裡（ex: AsyncTask）操作
     */
    @Nullable
    public static Result analyzeBitmap(@NonNull Context context, Bitmap bitmap) {
        ScanFragment fragment = (ScanFragment) getScanFragment(context);
        // Either callback method counts the latch down, so await returns once one decode outcome
        // arrives. The one-element array lets the anonymous callback write the result back to this
        // method.
        final CountDownLatch latch = new CountDownLatch(1);
        final Result[] decodeResult = {null};
        AnalyzeCallback analyzeCallback = new AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
                decodeResult[0] = result;
                latch.countDown();
            }

            @Override
            public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                latch.countDown();
            }

            @Override
            public boolean onActivityResult(@NonNull ScanFragment context, int requestCode, int resultCode, @Nullable Intent data) {
                return false;
            }
        };
        // With no fragment the latch is never awaited, and null is returned at once.
        if (fragment != null) {
            fragment.setAnalyzeCallback(analyzeCallback);
            try {
                fragment.decodeBitmap(context, bitmap);
                latch.await();
            } catch (InterruptedException e) {
                latch.countDown();
                return null;
            }
        }
        return decodeResult[0];
    }

    @Nullable
    public static Fragment getScanFragment(@NonNull Context context) {
        String clazz = context.getString(R.string.default_capture_fragment);
        try {
            Class<?> aClass = Class.forName(clazz);
            Constructor<?> constructor = aClass.getConstructor();
            return (Fragment) constructor.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Get ScanFragment error", e);
        }
        return null;
    }

    @NonNull
    public static AnalyzeCallback getScanCallback(@NonNull Context context) {
        String clazz = context.getString(R.string.default_analyze_callback);
        try {
            Class<?> c = Class.forName(clazz);
            Constructor<?> constructor;
            if (DefaultAnalyzeCallback.class.isAssignableFrom(c)) {
                constructor = c.getConstructor(Context.class);
            } else {
                constructor = c.getConstructor();
            }
            return (AnalyzeCallback) (constructor.getParameterTypes().length == 0
                    ? constructor.newInstance() : constructor.newInstance(context));
        } catch (Exception e) {
            Log.e(TAG, "Get AnalyzeCallback error", e);
        }
        return new DefaultAnalyzeCallback(context);
    }
}
