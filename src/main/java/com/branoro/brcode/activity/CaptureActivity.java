/*
 * Hosts the camera scan screen. onCreate builds the scan fragment from a class name in a string
 * resource, hands it the launching intent's extras as arguments and an analyze callback, then puts
 * it in the container view. The callback class is also read by reflection from a resource, with
 * DefaultAnalyzeCallback as the fallback.
 */
package com.branoro.brcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.drarezo.base.BaseActivity;
import com.branoro.brcode.R;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.brcode.result.DefaultAnalyzeCallback;

import java.lang.reflect.Constructor;

public class CaptureActivity extends BaseActivity {
    public static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * The decode type is stored under CodeUtils.EXTRA_DECODE_MODE. onCreate later passes all
     * extras on to the fragment, which is how this value reaches it.
     */
    public static Intent intent(Context context, int decodeType) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(CodeUtils.EXTRA_DECODE_MODE, decodeType);
        return intent;
    }

    public static void start(Context context, int decodeType) {
        context.startActivity(intent(context, decodeType));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.scan_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // The navigation button loses its icon and shows the platform's cancel text at 17dp
        // instead.
        TextView navigationButton = getNavigationButton();
        if (navigationButton != null) {
            navigationButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            navigationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            navigationButton.setText(android.R.string.cancel);
        }
        setWindowLightStatusBar(true);
        // initial fragment
        Fragment fragment = CodeUtils.getScanFragment(this);
        Bundle bundle = getIntent().getExtras();
        fragment.setArguments(bundle);
        // The reflected class must implement ScanFragment as well as extend Fragment, or this cast
        // throws.
        ScanFragment scanFragment = (ScanFragment) fragment;
        scanFragment.setAnalyzeCallback(getCallback());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, fragment).commit();
    }

    protected int getContentView() {
        return R.layout.camera_new;
    }

    /**
     * Subclasses of DefaultAnalyzeCallback are built with this activity as their Context, while
     * any other class needs a public no-arg constructor. Any lookup, construction or cast failure
     * is logged, and a plain DefaultAnalyzeCallback is returned.
     */
    protected AnalyzeCallback getCallback() {
        String clazz = getString(R.string.default_analyze_callback);
        try {
            Class<?> c = Class.forName(clazz);
            Constructor<?> constructor;
            if (DefaultAnalyzeCallback.class.isAssignableFrom(c)) {
                constructor = c.getConstructor(Context.class);
            } else {
                constructor = c.getConstructor();
            }
            return (AnalyzeCallback) (constructor.getParameterTypes().length == 0
                    ? constructor.newInstance() : constructor.newInstance(this));
        } catch (Exception e) {
            Log.e(TAG, "Get AnalyzeCallback error", e);
        }
        return new DefaultAnalyzeCallback(this);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public boolean disableConvertActivityFromTranslucent() {
        return true;
    }
}
