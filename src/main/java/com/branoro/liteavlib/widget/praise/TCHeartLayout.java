/*
 * Each addFavor call adds a new heart view at the bottom centre and animates it on its own, so
 * quick taps show several hearts at once; each heart removes itself when its animation ends.
 */
package com.branoro.liteavlib.widget.praise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branoro.liteavlib.R;

/**
 * The like button's hearts: each like sends a heart up from the bottom, drifting aside and fading
 * out over two seconds.
 */
public class TCHeartLayout extends RelativeLayout {

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.lv_icon_heart);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);
        // The heart rises by the layout's full height and drifts sideways by a random offset of up
        // to half the width either way; a width of 400 px gives -200 to +200 px. Sizes are read at
        // call time, so before layout both are 0 and the heart only fades in place.
        heart.animate()
                .translationY(-getHeight())
                .translationX((float) ((Math.random() - 0.5) * getWidth()))
                .alpha(0f)
                .setDuration(2000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                })
                .start();
    }
}
