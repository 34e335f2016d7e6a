package com.branoro.serviceno.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The cover image of a service message row.
 */
public class SNCoverView extends AppCompatImageView {

    public SNCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
