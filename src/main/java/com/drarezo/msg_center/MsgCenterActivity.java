package com.drarezo.msg_center;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.ccs.R;
import com.drarezo.util.BuildConfigHelper;

/**
 * The message centre: the service numbers with their unread counts, each opening its notification
 * history. Started with extra "flag" = 1 it shows the policy articles (the history of the policy
 * service number) instead.
 */
public class MsgCenterActivity extends McBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        setToolbarTitle(R.string.ccs_message_center);
        if (savedInstanceState == null) {
            boolean policy = getIntent().getIntExtra("flag", 0) == 1;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.msg_center_container, policy
                            ? NotificationListFragment.newInstance(getString(R.string.ccs_policy_articles),
                            String.valueOf(BuildConfigHelper.Companion.integer("POLICY_SID", 442)))
                            : new MsgCenterListFragment())
                    .commit();
        }
    }
}
