package com.drarezo.base;

import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.trello.rxlifecycle2.components.support.RxFragment;

import com.branoro.ccs.R;

/**
 * Base fragment: Rx streams bound to its lifecycle, loading dialogs (the host
 * {@link BaseActivity}'s when it has one) and a say in back presses.
 */
public class BaseFragment extends RxFragment {

    private TipsDialogDelegate ownDelegate;

    private TipsDialogDelegate delegate() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity<?>) getActivity()).getDialogDelegate();
        }
        if (ownDelegate == null) {
            ownDelegate = new McTipsDialogDelegate(getActivity());
        }
        return ownDelegate;
    }

    public void showLoading() {
        showLoading(getString(R.string.mc_loading), true);
    }

    public void showLoading(String message, boolean cancelable) {
        if (getActivity() != null) {
            delegate().showLoading(message, cancelable);
        }
    }

    public void hideTipsDialog() {
        if (getActivity() != null) {
            delegate().dismissDialog();
        } else if (ownDelegate != null) {
            ownDelegate.dismissDialog();
        }
    }

    /**
     * Called by the host {@link BaseActivity} on a back press while this fragment is visible.
     *
     * @return true when the press is handled here
     */
    public boolean onBackPressed() {
        return false;
    }
}
