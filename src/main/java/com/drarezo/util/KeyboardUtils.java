/*
 * Drives the input method service for a view, or for an activity's focused view through
 * focusedView. Showing first makes the view focusable and requests focus, so the keyboard has a
 * target.
 */
package com.drarezo.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows, hides and toggles the soft keyboard for a view or an activity's focused view.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showSoftInput(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInput(Activity activity) {
        showSoftInput(focusedView(activity));
    }

    public static void hideSoftInput(View view) {
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        hideSoftInput(focusedView(activity));
    }

    public static void toggleSoftInput(Activity activity) {
        imm(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Falls back to the decor view when nothing has focus. This way the show and hide calls get a
     * non-null view and its window token.
     */
    private static View focusedView(Activity activity) {
        View view = activity.getCurrentFocus();
        return view != null ? view : activity.getWindow().getDecorView();
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
