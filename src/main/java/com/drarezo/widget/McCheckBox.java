/*
 * An image view that acts as a Checkable: its checked flag is added to the drawable state as
 * state_checked, so a state-list drawable picks the checked look. setChecked refreshes the
 * drawable state only when the value changes, and toggle goes through setChecked.
 */
package com.drarezo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.branoro.ccs.R;

/**
 * A check mark that shows its checked state; unlike a CheckBox a tap does not toggle it, the
 * owner calls {@link #setChecked(boolean)}.
 */
public class McCheckBox extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public McCheckBox(Context context) {
        this(context, null);
    }

    public McCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A src given in XML is kept; mc_checkbox is used only when no drawable was set.
        if (getDrawable() == null) {
            setImageResource(R.drawable.mc_checkbox);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged value avoids a needless drawable-state refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so mergeDrawableStates has room for CHECKED_STATE; without
        // it the merge would run past the array's end.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
