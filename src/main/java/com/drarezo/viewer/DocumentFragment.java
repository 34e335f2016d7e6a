/*
 * onCreateView is final and defers to onCreatedDocumentView, so every viewer's view passes through
 * onViewCreated, where the load listener is told. The options menu is switched on in onCreate. Its
 * single open-with item is built and handled from getExtIntent, which is asked again each time the
 * item is used.
 */
package com.drarezo.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ccs.R;
import com.drarezo.base.BaseFragment;

import java.io.File;

/**
 * Base of the document viewers: a subclass makes the document view and opens a file or path in
 * it. The listener hears when the view exists and how loading goes; the menu offers to open the
 * file in another app through {@link #getExtIntent()}.
 */
public abstract class DocumentFragment extends BaseFragment {
    @Nullable
    protected DocumentLoadListener mDocumentLoadListener;

    public void setDocumentLoadListener(@Nullable DocumentLoadListener listener) {
        mDocumentLoadListener = listener;
        // Covers a listener attached after the view already exists, which onViewCreated has
        // already missed. A listener set earlier is told in onViewCreated instead.
        if (listener != null && getView() != null) {
            listener.onDocumentViewCreated(getView());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, and the open-with item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and saved state are not passed on; the subclass builds its view from the
        // container alone.
        return onCreatedDocumentView(container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mDocumentLoadListener != null) {
            mDocumentLoadListener.onDocumentViewCreated(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added only while a subclass can supply an intent. getExtIntent is asked
        // again on selection, and a null then lets the tap fall through to the superclass.
        if (getExtIntent() != null) {
            menu.add(Menu.NONE, R.id.document_open_with, Menu.NONE, R.string.document_open_with);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = getExtIntent();
        if (item.getItemId() == R.id.document_open_with && intent != null) {
            // A chooser titled with the menu text lets the user pick the target app each time.
            startActivity(Intent.createChooser(intent, item.getTitle()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void hideLoading() {
        // Loading is shown through BaseFragment's tips dialog, so hiding it means dismissing that
        // dialog.
        hideTipsDialog();
    }

    @NonNull
    protected abstract View onCreatedDocumentView(@NonNull ViewGroup container);

    /** An intent that opens the current file in another app, or null. */
    @Nullable
    public abstract Intent getExtIntent();

    public abstract void open(@NonNull File file);

    public abstract void open(@NonNull String path);

    public abstract void open(@NonNull File file, @Nullable String password);

    public abstract void open(@NonNull String path, @Nullable String password);

    public abstract void open(@NonNull File file, @Nullable String password, @Nullable String ext);

    public abstract void open(@NonNull String path, @Nullable String password, @Nullable String ext);
}
