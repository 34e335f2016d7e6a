package com.drarezo.start.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.bean.SettingBean;
import com.branoro.ccs.R;
import com.branoro.glide.GlideUtil;
import com.drarezo.base.BaseFragment;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.bean.LockBean;

/**
 * Unlocks with the pattern (LockActivity AUTH_FINGER_PATTER), or with a fingerprint when that is
 * on too. A match closes the lock with the unlock result; each miss uses one of LockBean's tries,
 * and the last one ends the session (or, for a caller waiting on the result, answers "not
 * unlocked" and leaves the password check to it).
 */
public class PatternLockAuthFragment extends BaseFragment {

    public static PatternLockAuthFragment newInstance() {
        return new PatternLockAuthFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock_auth, container, false);
        GlideUtil.createContactHead((ImageView) view.findViewById(R.id.iv_unlock_head), MucSdk.uid());
        TextView tip = view.findViewById(R.id.pattern_lock_tip);
        PatternLockView lockView = view.findViewById(R.id.pattern_lock_view);
        LockBean lockBean = LockBean.getInstance(getContext());
        lockView.addPatternLockListener(pattern -> {
            lockView.clearPattern();
            if (lockBean.authPatternLock(pattern)) {
                unlocked();
                return;
            }
            int left = lockBean.getAndDecreasePatternFailedTimes();
            if (left > 0) {
                tip.setText(getString(R.string.p_start_pattern_wrong, left));
                return;
            }
            SettingBean.getInstance().setVerifyPwdPattern(true);
            Activity activity = getActivity();
            if (activity.getCallingActivity() != null) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(LockActivity.EXTRA_UNLOCK, false));
                activity.finish();
            } else {
                lockBean.clickOtherLogin(getActivity());
            }
        });
        view.findViewById(R.id.tv_other_login).setOnClickListener(v -> lockBean.clickOtherLogin(getActivity()));
        if (SettingBean.getInstance().isLockFingerprintEnable()) {
            FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.IdentifyListener() {
                @Override
                public void onSuccess() {
                    unlocked();
                }

                @Override
                public void onFailed() {
                }
            }).show(getActivity());
        }
        return view;
    }

    private void unlocked() {
        LockBean.getInstance(getContext()).resetPatternFailedTimes();
        SettingBean.getInstance().setVerifyPwdPattern(false);
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(LockActivity.EXTRA_UNLOCK, true));
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // As on the fingerprint lock, back does not leave the lock.
        return true;
    }
}
