package com.branoro;

import android.content.Context;

/**
 * What the organization layer needs from the app: a context and the organization server's address.
 */
public interface IOrgContext {

    Context getContext();

    String getHost();
}
