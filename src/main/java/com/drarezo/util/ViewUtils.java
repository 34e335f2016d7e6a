/*
 * Switches an activity's immersive full-screen mode on or off through system UI flags and the
 * window's FLAG_FULLSCREEN.
 */
package com.drarezo.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Window and view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Hides (true) or shows (false) the status and navigation bars of the activity's window. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        View decor = activity.getWindow().getDecorView();
        // These layout flags are set in both modes, so content stays laid out behind the bars and
        // does not shift when they hide or return. The hide flags and sticky immersion are added
        // only for full screen.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        decor.setSystemUiVisibility(flags);
    }
}
