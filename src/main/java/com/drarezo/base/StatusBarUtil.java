/*
 * Static helpers that change an activity window's flags and its decor view's system UI visibility
 * bits. From API 21 they clear the translucent flags, ask the window to draw bar backgrounds and
 * set bar colours. Below API 21 they fall back to translucent flags or do nothing. Bar heights
 * come from platform dimension resources looked up by name, with 0 when the name is not found.
 */
package com.drarezo.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and navigation bar helpers for an activity's window.
 */
public final class StatusBarUtil {

    /**
     * Static helpers only, never instantiated.
     */
    private StatusBarUtil() {
    }

    /**
     * Content is laid out behind a transparent status bar.
     */
    public static void transparentFullscreenStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // From API 21 a status bar colour takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is set and FLAG_TRANSLUCENT_STATUS is clear, hence the clear and add before the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // OR-ing keeps the visibility bits already set. LAYOUT_FULLSCREEN lays content under
            // the status bar, and LAYOUT_STABLE keeps the insets fixed as bars show and hide.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Before API 21 only the translucent overlay exists, so the bar is tinted rather than
            // fully transparent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Content is laid out behind a transparent navigation bar.
     */
    public static void transparentNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // LAYOUT_HIDE_NAVIGATION lays content under the navigation bar but leaves the bar
            // visible.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Transparent status bar over the content; {@code offsetView} (may be null) gets a top padding
     * of the status bar height so that it stays below the bar.
     */
    public static void transparentStatus(Activity activity, View offsetView) {
        transparentFullscreenStatusBar(activity);
        if (offsetView != null) {
            // Adds to the current top padding rather than replacing it. Top padding 8 px with a 24
            // px status bar ends at 32 px, and each call adds the height again.
            offsetView.setPadding(offsetView.getPaddingLeft(),
                    offsetView.getPaddingTop() + getStatusBarHeight(activity),
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
        }
    }

    /**
     * Paints the status bar with {@code color} (ARGB).
     */
    public static void setColorForSwipeBack(Activity activity, int color) {
        // Below API 21 the call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Dark status bar icons, for a light status bar background.
     */
    public static void setStatusBarLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Light status bar icons, for a dark status bar background.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Sets or clears only the light-status bit and leaves every other visibility bit as it
            // was.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void showStatusBar(Activity activity, boolean show) {
        Window window = activity.getWindow();
        if (show) {
            // Clearing FLAG_FULLSCREEN shows the status bar again, and adding it hides the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Pixel size, or 0 when the platform has no such dimension.
        return dimen(context.getResources(), "status_bar_height");
    }

    /**
     * The navigation bar height when the bar takes room on screen, else 0.
     */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // getRealSize includes system decorations and getSize leaves them out. 1080x2340 real
        // against 1080x2214 usable means the bar takes room; equal sizes return 0.
        if (real.y == usable.y && real.x == usable.x) {
            return 0;
        }
        return dimen(activity.getResources(), "navigation_bar_height");
    }

    private static int dimen(Resources resources, String name) {
        // getIdentifier returns 0 when the name is unknown, so 0 is used instead of reading a
        // missing resource.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
