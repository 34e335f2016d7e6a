/*
 * Shows a tip that offers to create a lock pattern, with an optional cancel path. A boolean
 * "force" argument sets the mode: when forced, the cancel text is hidden and leaving the screen
 * does not set the skip flag; otherwise skipOnDestroy starts true. The create button clears
 * skipOnDestroy and opens LockActivity in mode 2 with the same force value. Cancel sets the skip
 * flag, opens a web page and finishes the host activity. The pattern failure counter is reset each
 * time the view is created.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.exmidea.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseFragment;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.bean.LockBean;
import com.branoro.bean.SettingBean;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PatternLockTipFragment extends BaseFragment {

    public static PatternLockTipFragment newInstance() {
        return new PatternLockTipFragment();
    }

    @BindView(com.branoro.ccs.R.id.lock_tip_create)
    Button createBtn;

    @BindView(R.id.cancel)
    TextView cancelTV;

    /**
     * True while leaving the view should count as skipping the pattern; only a create tap clears
     * it.
     */
    private boolean skipOnDestroy;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.branoro.ccs.R.layout.fragment_pattern_lock_tip, container, false);
        ButterKnife.bind(this, rootView);
        // Captured so the anonymous consumers can reach this fragment's fields and methods.
        final PatternLockTipFragment thiz = this;
        boolean force = false;
        if (getArguments() != null) {
            // Missing arguments or a missing key both mean not forced.
            force = getArguments().getBoolean("force", false);
        }
        final boolean f = force;
        skipOnDestroy = !force;
        // throttleFirst keeps one tap per second, so a double tap launches LockActivity once;
        // bindToLifecycle ties the subscription to the fragment's lifecycle.
        RxView.clicks(createBtn).throttleFirst(1, TimeUnit.SECONDS).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Cleared before launching so that destroying this view after the lock screen
                // opens does not record a skip.
                thiz.skipOnDestroy = false;
                LockActivity.intent(thiz.getContext()).mode(2).force(f).start();

            }
        });
        RxView.clicks(cancelTV).throttleFirst(1, TimeUnit.SECONDS).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                SettingBean.getInstance().setSkipLockPattern(true);

                WebHelper.intent(thiz.getContext())
                        .identifier("com.branoro.msd.wholesaleMall")
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .start();
                // Closes the whole host activity through onBackPressed, not just this fragment.
                thiz.onBackPressed();
            }
        });

        cancelTV.setVisibility(force ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so each visit to the tip starts with a zeroed failure
        // count.
        LockBean.getInstance(getContext()).resetPatternFailedTimes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the optional tip without choosing create sets the skip flag, not only the cancel tap.
        if (skipOnDestroy) {
            SettingBean.getInstance().setSkipLockPattern(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }
}
