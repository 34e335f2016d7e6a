/*
 * Lets JavaScript read and change the status bar of the hosting activity. execute reports whether
 * the bar is visible from the fullscreen flag and toggles the fullscreen flags for show and hide.
 * It also sets the bar colour from a hex string, switches through StatusBarUtil between a shown
 * bar in the M01 colour and a hidden one, and returns the status bar and navigation bar heights.
 * Window changes are posted to the UI thread with runOnUiThread, while reads and replies happen on
 * the calling thread.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.exmidea.R;
import com.drarezo.base.StatusBarUtil;
import com.branoro.activity.ModuleWebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * This class controls the status bar.
 */
public class StatusBarPlugin extends CordovaPlugin {
    private static final String TAG = "StatusBar";

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        LOG.v(TAG, "StatusBar: initialization");
        super.initialize(cordova, webView);
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to run.
     * @param args            Arguments for the action.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True for _ready, show, hide and backgroundColorByHexString, false otherwise.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        LOG.v(TAG, "Executing action: " + action);

        final Activity activity = this.cordova.getActivity();
        final Window window = activity.getWindow();

        if ("_ready".equals(action)) {
            // The bar counts as visible when FLAG_FULLSCREEN is absent from the window attributes;
            // window flags that include FLAG_FULLSCREEN give false.
            final boolean statusBarVisible = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, statusBarVisible));
            return true;
        } else if ("show".equals(action)) {
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From KitKat on, the decor view's system UI flags are cleared as well, so
                    // they match the cleared window flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int uiOptions = window.getDecorView().getSystemUiVisibility();
                        // AND with the complement removes only these two bits and keeps every
                        // other visibility bit.
                        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                        window.getDecorView().setSystemUiVisibility(uiOptions);
                    }
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
            return true;
        } else if ("hide".equals(action)) {

            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int uiOptions = window.getDecorView().getSystemUiVisibility();
                        // OR sets both fullscreen bits and keeps any visibility bits already set.
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                        window.getDecorView().setSystemUiVisibility(uiOptions);
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
            return true;
        } else if ("backgroundColorByHexString".equals(action)) {
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The argument is read inside the UI-thread task, and a missing argument
                        // or a colour string that Color.parseColor rejects is only logged.
                        setStatusBarBackgroundColor(args.getString(0));
                    } catch (JSONException | IllegalArgumentException e) {
                        LOG.e(TAG, "Invalid hexString argument, use f.i. '#777777'");
                    }
                }
            });
            return true;
        } else if ("translucent".equals(action)) {
            // A missing first argument or any value other than 1 shows the bar, and 1 hides it,
            // but only in a ModuleWebActivity. For example, [] or [0] shows the bar and [1] hides
            // it.
            if (args == null || args.isNull(0) || args.optInt(0) != 1) {
                //显示状态栏，背景色使用M01
                this.cordova.getActivity().runOnUiThread(() -> {
                    StatusBarUtil.setStatusBarLightMode(activity);
                    StatusBarUtil.setColorForSwipeBack(activity, activity.getResources().getColor(R.color.M01));

                    StatusBarUtil.showStatusBar(activity, true);
                    // ModuleWebActivity is told about the new state through statusBarSwitch.
                    if (activity instanceof ModuleWebActivity) {
                        ((ModuleWebActivity) activity).statusBarSwitch(true);
                    }
                });
                callbackContext.success();
            } else if (activity instanceof ModuleWebActivity) {
                //隐藏状态栏
                this.cordova.getActivity().runOnUiThread(() -> {
                    StatusBarUtil.setStatusBarLightMode(activity);
                    StatusBarUtil.setColorForSwipeBack(activity, activity.getResources().getColor(R.color.M01));
                    StatusBarUtil.showStatusBar(activity, false);
                    if (activity instanceof ModuleWebActivity) {
                        ((ModuleWebActivity) activity).statusBarSwitch(false);
                    }
                });
                callbackContext.success();
            }
        } else if ("getStatusBarHeight".equals(action)) {

            int height = StatusBarUtil.getStatusBarHeight(activity);
            callbackContext.success(height);

        } else if ("getNavigationBarHeight".equals(action)) {

            int result = StatusBarUtil.getNavigationBarHeightIfRoom(activity);
            callbackContext.success(result);

        }

        return false;
    }

    /**
     * Sets the background color from a hex string ("#ffffff" or "#fff").
     *
     * @param hexString the hex representation of the color
     */
    private void setStatusBarBackgroundColor(final String hexString) {
        // The call does nothing below Lollipop or for null or empty input. Color.parseColor throws
        // IllegalArgumentException for a string it cannot read, and the caller in execute catches
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else if (hexString == null || hexString.isEmpty()) {
            return;
        }
        Integer color = Color.parseColor(hexString);
        setStatusBarBackgroundColor(color.intValue());
    }

    /**
     * Sets the background color
     *
     * @param color the status bar color
     */
    private void setStatusBarBackgroundColor(final int color) {

        Activity activity = this.cordova.getActivity();
        // The colour is applied through StatusBarUtil.setColorForSwipeBack, the same helper the
        // translucent action uses with M01.
        StatusBarUtil.setColorForSwipeBack(activity, color);
    }

}
