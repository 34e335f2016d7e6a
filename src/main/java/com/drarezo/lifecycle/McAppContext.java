package com.drarezo.lifecycle;

import android.content.Context;

/**
 * The application as seen by code that needs its context and whether it is in the background.
 */
public interface McAppContext {

    Context getApplicationContext();

    boolean isAppBackground();
}
