/*
 * Builds the update dialog: the builder collects title, message, update button, force flag and
 * progress, and create() fills the inflated layout from them. The progress bar appears only when
 * progress was set, and the update button only when it has a listener. A forced update hides the
 * cancel button, keeps the dialog open after the update click and ignores the back key.
 */
package com.branoro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ccs.R;

/**
 * The app update dialog: title, release notes, an update button and, unless the update is forced,
 * a cancel button; it can also show a progress bar.
 */
public class UpdateAppDialog extends Dialog {

    private UpdateAppDialog(Activity activity) {
        super(activity, R.style.McUpdateDialog);
        setContentView(R.layout.mc_update_dialog);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private boolean forceUpdate;
        /**
         * -1 means no progress was set; create shows the bar only for 0 or more.
         */
        private int current = -1;
        private int total;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * @param text the button text; "Update" when null
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A forced update has no cancel button and cannot be dismissed.
         */
        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setProgress(int current, int total) {
            this.current = current;
            this.total = total;
            return this;
        }

        public Dialog create() {
            UpdateAppDialog dialog = new UpdateAppDialog(activity);
            ((TextView) dialog.findViewById(R.id.mc_update_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.mc_update_message)).setText(message);
            ProgressBar progress = dialog.findViewById(R.id.mc_update_progress);
            if (current >= 0) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(100);
                // Percent of total, computed in long: 30,000,000 of 100,000,000 gives 30, where
                // int arithmetic on current * 100 would overflow; a total of 0 or less shows 0.
                progress.setProgress(total > 0 ? (int) (current * 100L / total) : 0);
            }
            Button positive = dialog.findViewById(R.id.mc_update_positive);
            Button negative = dialog.findViewById(R.id.mc_update_negative);
            // Without a listener the update button is hidden, whatever text was set.
            if (positiveListener == null) {
                positive.setVisibility(View.GONE);
            } else {
                positive.setText(TextUtils.isEmpty(positiveText) ? activity.getString(R.string.mc_update_now) : positiveText);
                positive.setOnClickListener(v -> {
                    positiveListener.onClick(v);
                    // A forced dialog stays open after the listener runs; any other dialog closes.
                    if (!forceUpdate) {
                        dialog.dismiss();
                    }
                });
            }
            negative.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            negative.setOnClickListener(v -> dialog.dismiss());
            // The back key cancels only an unforced dialog; a touch outside never dismisses either
            // kind.
            dialog.setCancelable(!forceUpdate);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
