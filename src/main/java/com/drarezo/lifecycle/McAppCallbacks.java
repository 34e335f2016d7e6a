package com.drarezo.lifecycle;

/**
 * Whole-app visibility callbacks, registered with {@link com.drarezo.base.BaseApplication#registerMcAppCallbacks}.
 * Durations are in milliseconds.
 */
public interface McAppCallbacks {

    /** The first activity of this process was created. */
    void onAppStartup();

    /**
     * The app came back to the foreground.
     * @param duration how long it stayed in the background
     */
    void onAppForeground(long duration);

    /**
     * The app went to the background (its last started activity stopped).
     * @param duration how long it stayed in the foreground
     */
    void onAppBackground(long duration);
}
