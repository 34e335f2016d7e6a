package com.branoro.commonui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a ready-made Dialog as a DialogFragment, so that it follows its activity's lifecycle. The
 * dialog is kept only in memory: a fragment recreated without it closes itself.
 */
public class McDialogFragment extends DialogFragment {

    private static final String TAG = "McDialogFragment";

    private Dialog dialog;

    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        return fragment;
    }

    protected void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
