/*
 * Both buttons share one visibility, which is recomputed after every edit. INVISIBLE, unlike GONE,
 * keeps their space, so the row does not shift.
 */
package com.drarezo.start.widget;

import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Shows the password field's clear and show buttons only while the field holds text; the show
 * button starts with the given icon.
 */
public class LoginPwdTextWatcher implements TextWatcher {
    private final ImageButton clearBtn;
    private final ImageButton showBtn;

    /**
     * The text is applied once here because afterTextChanged fires only on later edits. The
     * constructor does not attach the watcher, so the caller must still add it to the field.
     */
    public LoginPwdTextWatcher(EditText editText, ImageButton clearBtn, ImageButton showBtn, @DrawableRes int showIcon) {
        this.clearBtn = clearBtn;
        this.showBtn = showBtn;
        showBtn.setImageResource(showIcon);
        afterTextChanged(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int visibility = TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE;
        clearBtn.setVisibility(visibility);
        showBtn.setVisibility(visibility);
    }
}
