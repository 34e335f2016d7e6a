/*
 * A button that fades to half opacity while disabled and returns to full opacity when enabled; its
 * constructors only forward to AppCompatButton.
 */
package com.drarezo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button; it shows its disabled state by fading.
 */
public class McButton extends AppCompatButton {

    public McButton(Context context) {
        super(context);
    }

    public McButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha is set after super.setEnabled, so a setEnabled call changes the enabled state
        // and the look together.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
