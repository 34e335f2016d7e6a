package com.drarezo.base;

/**
 * Shows and hides the loading and tip dialog of a screen.
 */
public interface TipsDialogDelegate {

    void showLoading(String message, boolean cancelable);

    /**
     * @param type icon type, see {@link com.drarezo.widget.dialog.McTipsDialog} ICON_TYPE_*
     */
    void showTips(int type, String message);

    boolean isShowing();

    void dismissDialog();
}
