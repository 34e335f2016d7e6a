/*
 * Shows a dialog that cannot be cancelled and counts down 3, 2, 1 by swapping the image in
 * img_count. When the countdown ends it dismisses itself and calls
 * countDownDialogInterface.setResult. show starts a chain of delayed messages on mHandler, and
 * each message advances mCount. release cancels the chain and drops the dialog.
 */
package com.garrador.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garrador.utils.FileUtils;

public class CountDownDialog {
    private static final int STATE_START = 0X01;
    private static final int STATE_STOP = 0X02;
    /** 弹框 */
    private AlertDialog dialog = null;
    /** 弹框中的View */
    private View view = null;

    private Context mContext;

    /**
     * Cleared by release, so a countdown that reaches its end schedules no final dismiss.
     */
    boolean isCallable;
    private ImageView img_wait = null;
    private ImageView img_count = null;
    private Animation animation = null;

    private int mCount = 0;
    /**
     * Drawable ids for 3, 2 and 1 in display order. mCount indexes this array, and the mCount < 3
     * test keeps the index in range.
     */
    private int[] countArray = new int[3];

    public CountDownDialogInterface countDownDialogInterface = null;

    public CountDownDialog(Context context) {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(
                FileUtils.getResIdByTypeAndName("layout",
                        "htjc_countdown_dialog"), null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        img_count = (ImageView) view.findViewById(FileUtils
                .getResIdByTypeAndName("id", "img_count"));
        animation = AnimationUtils
                .loadAnimation(
                        context,
                        FileUtils.getResIdByTypeAndName(
                                "drawable",
                                "htjc_waiting_anim"));
        countArray = new int[] {
                FileUtils.getResIdByTypeAndName(
                        "drawable",
                        "htjc_img_count_3"),
                FileUtils.getResIdByTypeAndName(
                        "drawable",
                        "htjc_img_count_2"),
                FileUtils.getResIdByTypeAndName(
                        "drawable",
                        "htjc_img_count_1") };

    }

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that creates this
     * object, and the image updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STATE_START:
                // Timeline from show(): 3 at 200 ms, 2 at 1200 ms, 1 at 2200 ms, then dismiss and
                // setResult at 3400 ms. show() resets mCount, so every show() runs the full countdown.
                if (mCount < 3) {
                    mHandler.sendEmptyMessageDelayed(
                            STATE_START, 1000);
                    img_count.setImageDrawable(mContext
                            .getResources().getDrawable(
                                    countArray[mCount]));
                    mCount++;
                } else {
                    // After release() no final dismiss is scheduled, and queued messages are removed.
                    if (isCallable) {
                        mHandler.sendEmptyMessageDelayed(
                                STATE_STOP, 200); }
                }
                break;
            case STATE_STOP:
                dismisss();
                break;
            default:
                break;
            }
        }
    };

    public void show() {
        isCallable = true;
        mCount = 0;
        dialog.show();
        // Called after show because AlertDialog installs its own content when it is first shown;
        // this call replaces that content with the inflated view.
        dialog.setContentView(view);
        mHandler.sendEmptyMessageDelayed(STATE_START, 200);
    }

    /**
     * The dialog field becomes null only if the dialog was showing. After that, dismisss skips the
     * dismiss but still calls setResult, and getDialog returns null.
     */
    public void release() {
        isCallable = false;
        mHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void dismisss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The result callback runs even when the dialog is already gone.
        if (null != countDownDialogInterface) {
            countDownDialogInterface.setResult();
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public interface CountDownDialogInterface {
        void setResult();
    };

}
