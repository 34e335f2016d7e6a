package com.branoro.fragment;

import android.app.Dialog;

/**
 * {@link com.branoro.commonui.fragment.McDialogFragment} under the name the app's own screens use.
 */
public class McDialogFragment extends com.branoro.commonui.fragment.McDialogFragment {

    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.setDialog(dialog);
        return fragment;
    }
}
