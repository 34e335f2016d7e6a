/*
 * Lock screen that unlocks with a fingerprint. onCreateView binds four views, loads the user's
 * avatar and wires throttled clicks. onViewCreated then starts authFingerprint at once, and the
 * logo or tip text starts it again. A match resets the pattern failure count and finishes the
 * activity. "Other login" asks for confirmation and then hands off to LockBean.clickOtherLogin.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.bean.LockBean;
import com.branoro.ccs.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;

import java.util.concurrent.TimeUnit;

public class FingerprintFragment extends BaseFragment {

    public static FingerprintFragment newInstance() {
        return new FingerprintFragment();
    }

    @BindView(R.id.iv_unlock_head)
    ImageView headIV;
    @BindView(R.id.iv_finger_logo)
    AppCompatImageView fingerLogoIV;
    @BindView(R.id.tv_finger_unlock_tips)
    TextView tipsTV;
    @BindView(R.id.tv_other_login)
    TextView otherIV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        ButterKnife.bind(this, view);
        GlideUtil.createContactHead(headIV, MucSdk.uid());
        // throttleFirst keeps the first tap and drops the rest for one second: taps at 0 s and 0.4
        // s give one action, a tap at 1.2 s gives another. A head tap only logs.
        RxView.clicks(headIV).throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle()).subscribe(aVoid -> MLog.d("Head clicked"));
        RxView.clicks(fingerLogoIV).throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle()).subscribe(aVoid -> authFingerprint());
        RxView.clicks(tipsTV).throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle()).subscribe(aVoid -> authFingerprint());
        RxView.clicks(otherIV).throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle()).subscribe(aVoid -> changeAccount());
        return view;
    }

    private void changeAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_change_account_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        // The switch runs only after OK; Cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            LockBean.getInstance(getContext()).clickOtherLogin(getActivity());
        });
        McDialogFragment mcDialogFragment = McDialogFragment.newInstance(builder.create());
        mcDialogFragment.setCancelable(false);
        mcDialogFragment.show(getActivity().getSupportFragmentManager());
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        authFingerprint();
    }

    /**
     * The listener closes over this fragment, so a reused dialog reports to the newest fragment.
     */
    private void authFingerprint() {
        FingerprintDialogFragment.IdentifyListener identifyListener = new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                // A fingerprint match clears the pattern failure counter before the lock activity
                // finishes.
                LockBean.getInstance(getContext()).resetPatternFailedTimes();
                getActivity().finish();
            }

            @Override
            public void onFailed() {
            }
        };
        // If a FingerprintDialogFragment is already added, only its listener is swapped, so taps
        // or a recreated view do not stack dialogs.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FingerprintDialogFragment) {
                ((FingerprintDialogFragment) fragment).listener(identifyListener);
                return;
            }
        }
        FingerprintDialogFragment.newInstance().listener(identifyListener).show(getActivity());
    }
}
