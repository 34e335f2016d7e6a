/*
 * Dialog that runs a fingerprint check and reports the outcome to an IdentifyListener.
 * onCreateDialog inflates the layout and binds authTipTV; onActivityCreated then subscribes to
 * FingerprintHelper.checkIdentify. It either shows why fingerprint cannot be used or starts
 * identifying, changing the tip text for each callback. A match cancels identifying and calls
 * onSuccess, the cancel button calls onFailed, and onDetach stops any identifying still running.
 */
package com.drarezo.start.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.log.MLog;
import com.drarezo.start.bean.FingerprintHelper;
import com.drarezo.util.ScreenUtils;
import com.branoro.ccs.R;

public class FingerprintDialogFragment extends AppCompatDialogFragment {

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    @BindView(R.id.fingerprint_text)
    TextView authTipTV;
    /**
     * May be null; callers set it through listener(), and FingerprintFragment replaces it on a
     * dialog that is already shown.
     */
    IdentifyListener listener;
    /**
     * Kept so onDetach can cancel identifying; it stays null until checkIdentify emits.
     */
    private FingerprintHelper.CheckResult checkResult;

    public FingerprintDialogFragment listener(IdentifyListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentActivity fragmentActivity) {
        show(fragmentActivity.getSupportFragmentManager(), FingerprintDialogFragment.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.p_start_fingerprint_auth_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onAuthFailed());
        // Binds authTipTV here; onActivityCreated runs after onCreateDialog, so the view is set
        // before the check result writes to it.
        ButterKnife.bind(this, view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FingerprintHelper.checkIdentify(getContext()).subscribe(checkResult -> {
            this.checkResult = checkResult;
            // Hardware with no enrolled finger shows "not set", no hardware shows "not supported",
            // and only hardware with a fingerprint starts identifying.
            if (checkResult.isHardwareEnable && !checkResult.isRegisteredFingerprint) {
                authTipTV.setText(R.string.fingerprint_not_set);
            } else if (!checkResult.isHardwareEnable) {
                authTipTV.setText(R.string.fingerprint_not_support);
            } else {
                checkResult.startIdentify(new FingerprintHelper.IdentifyResult() {
                    @Override
                    public void onSucceed() {
                        authTipTV.setText(R.string.fingerprint_succeed);
                        // Identifying is cancelled after a match so the sensor stops listening
                        // before the listener acts.
                        checkResult.identify.cancelIdentify();
                        if (null != listener)
                            listener.onSuccess();
                    }

                    @Override
                    public void onNotMatch(int availableTimes) {
                        // The remaining attempt count is put into the message, for example 3 gives
                        // the not-match text with 3.
                        authTipTV.setText(getString(R.string.fingerprint_not_match, availableTimes));

                    }

                    @Override
                    public void onFailed(boolean isDeviceLocked) {
                        authTipTV.setText(R.string.fingerprint_failed);
                        // After a failure, identifying is resumed so the user can try again
                        // without reopening the dialog.
                        checkResult.identify.resumeIdentify();
                    }

                    @Override
                    public void onStartFailedByDeviceLocked() {
                        authTipTV.setText(R.string.fingerprint_start_failed);
                    }
                });
            }
        }, MLog::e);
    }

    private void onAuthFailed() {
        if (null != listener)
            listener.onFailed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards both levels, since the dialog can be detached before the check emits.
        if (checkResult != null && checkResult.identify != null) {
            checkResult.identify.cancelIdentify();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 80% of the screen, truncated: a 1080 px wide screen gives 864 px; height
            // wraps the content.
            params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public interface IdentifyListener {
        void onSuccess();

        void onFailed();
    }
}
