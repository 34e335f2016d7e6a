package com.drarezo.start.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.drarezo.start.fragment.SplashFragment;

/** The launcher: shows the splash, which routes on to the guide pages, login or the main module. */
public class SplashActivity extends McBaseActivity {

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SplashFragment.newInstance())
                    .commit();
        }
    }
}
