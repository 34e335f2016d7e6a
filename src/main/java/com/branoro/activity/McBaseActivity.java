package com.branoro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branoro.ConnectApplication;
import com.branoro.events.ShowLoadingDialogEvent;
import com.drarezo.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity of the app's own screens; while it exists it shows the loading dialog when a
 * {@link ShowLoadingDialogEvent} is posted.
 */
public class McBaseActivity extends BaseActivity<ConnectApplication> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        showLoading();
    }
}
