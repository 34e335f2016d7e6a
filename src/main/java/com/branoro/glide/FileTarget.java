package com.branoro.glide;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

/**
 * Glide target of a downloaded file (asFile()) tied to a view's size and lifecycle; the subclass
 * handles the file in onResourceReady.
 */
public abstract class FileTarget<T extends View> extends ViewTarget<T, File> {

    public FileTarget(T view) {
        super(view);
    }
}
