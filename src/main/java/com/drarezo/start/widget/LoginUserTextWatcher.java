/*
 * The visibility is recomputed after every edit. INVISIBLE keeps the button's space, so the layout
 * does not shift.
 */
package com.drarezo.start.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/** Shows the user-name field's clear button only while the field holds text. */
public class LoginUserTextWatcher implements TextWatcher {
    private final ImageButton clearBtn;

    /**
     * Syncs the button with the field's starting text, since no edit has fired yet. The caller
     * must still register this watcher on the field.
     */
    public LoginUserTextWatcher(EditText editText, ImageButton clearBtn) {
        this.clearBtn = clearBtn;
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
        clearBtn.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
    }
}
