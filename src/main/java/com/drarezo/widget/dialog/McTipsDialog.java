/*
 * A themed dialog whose content is filled once by bind. The icon type decides whether the spinner
 * or one of three drawables shows, and an empty title or tip hides its view. The Builder collects
 * the values; create makes the dialog, binds them, applies cancelable and always turns off
 * cancel-on-touch-outside.
 */
package com.drarezo.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ccs.R;

/**
 * Small centred tip dialog: an icon (loading spinner, success, failure or info) with an optional
 * title and tip text ({@code R.id.dialog_tip}).
 */
public class McTipsDialog extends Dialog {

    /**
     * Icon type codes read by bind: NOTHING, or any value other than 1 to 4, shows neither the
     * spinner nor an icon.
     */
    public static final int ICON_TYPE_NOTHING = 0;
    public static final int ICON_TYPE_LOADING = 1;
    public static final int ICON_TYPE_SUCCESS = 2;
    public static final int ICON_TYPE_FAIL = 3;
    public static final int ICON_TYPE_INFO = 4;

    public McTipsDialog(@NonNull Context context) {
        super(context, R.style.McTipsDialog);
        // The content is set in the constructor so bind can find its views right after
        // construction.
        setContentView(R.layout.mc_tips_dialog);
    }

    void bind(int iconType, CharSequence title, CharSequence tip) {
        findViewById(R.id.dialog_loading).setVisibility(iconType == ICON_TYPE_LOADING ? View.VISIBLE : View.GONE);
        ImageView icon = findViewById(R.id.dialog_icon);
        // 0 means no drawable: ICON_TYPE_LOADING, for example, gives 0, so the icon view is hidden
        // while the spinner shows.
        int iconRes = iconType == ICON_TYPE_SUCCESS ? R.drawable.mc_tips_success
                : iconType == ICON_TYPE_FAIL ? R.drawable.mc_tips_fail
                : iconType == ICON_TYPE_INFO ? R.drawable.mc_tips_info : 0;
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        setText(R.id.dialog_title, title);
        setText(R.id.dialog_tip, tip);
    }

    private void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so an omitted title takes no space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults: no icon, no texts, and a dialog the back key can cancel.
         */
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipTitle;
        private CharSequence tipWord;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipTitle(CharSequence tipTitle) {
            this.tipTitle = tipTitle;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public McTipsDialog create() {
            McTipsDialog dialog = new McTipsDialog(context);
            dialog.bind(iconType, tipTitle, tipWord);
            dialog.setCancelable(cancelable);
            // Touching outside never closes the tip, even when cancelable is true; only the back
            // key can cancel it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
