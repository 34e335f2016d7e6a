package com.drarezo.base;

import android.content.Context;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * AppCompat activity whose Rx streams can be bound to its lifecycle ({@code bindToLifecycle()}).
 */
public class LifecycleActivity extends RxAppCompatActivity {

    public Context getContext() {
        return this;
    }
}
