package com.drarezo.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ccs.R;

/**
 * Placeholder laid over a view while it has nothing to show: an icon, a text for the state and an
 * optional button. A click listener set on it also serves its button.
 */
public class McEmptyLayout extends FrameLayout {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_ERROR = 1;

    private final ImageView icon;
    private final TextView text;
    private final Button button;

    public McEmptyLayout(Context context) {
        this(context, null);
    }

    public McEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mc_empty_layout, this, true);
        icon = findViewById(R.id.mc_empty_icon);
        text = findViewById(R.id.mc_empty_text);
        button = findViewById(R.id.mc_empty_button);
        setState(STATE_EMPTY);
        showButton(false);
    }

    /**
     * The empty layout over {@code target}: the one already added to it (or, when target is not a
     * ViewGroup, to its parent), else a new one filling it, gone until shown.
     */
    public static McEmptyLayout bindTarget(View target) {
        ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        McEmptyLayout layout = host.findViewById(R.id.mc_empty_layout);
        if (layout == null) {
            layout = new McEmptyLayout(target.getContext());
            layout.setId(R.id.mc_empty_layout);
            layout.setVisibility(GONE);
            host.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /**
     * {@link #STATE_EMPTY} or {@link #STATE_ERROR}.
     */
    public void setState(int state) {
        boolean error = state == STATE_ERROR;
        icon.setImageResource(error ? R.drawable.mc_tips_fail : R.drawable.mc_tips_info);
        text.setText(error ? R.string.mc_empty_error : R.string.mc_empty_nothing);
    }

    public void showButton(boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
    }

    public void setButtonText(@StringRes int resId) {
        button.setText(resId);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        button.setOnClickListener(l);
    }
}
