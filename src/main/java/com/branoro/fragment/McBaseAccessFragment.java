package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.UserListener;
import com.drarezo.im.api.model.UserAccessInfo;

/**
 * Subclasses refresh access on every resume and whenever the IM client reports an access change.
 * The listener registration follows this fragment's view lifecycle.
 */
public abstract class McBaseAccessFragment extends McBaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MIMClient.listener(new UserListener(){

            @Override
            public void refreshAccess(UserAccessInfo info) {
                McBaseAccessFragment.this.refreshAccess();
            }
        }).lifecycle(getViewLifecycleOwner().getLifecycle()).register();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccess();
    }

    public abstract void refreshAccess();
}
