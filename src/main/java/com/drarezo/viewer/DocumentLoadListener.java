package com.drarezo.viewer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;

/** Events of a {@link DocumentFragment} while it shows a document. */
public interface DocumentLoadListener {
    void onProgressChanged(int progress);

    void onWrongPassword();

    void onError(@Nullable File file, @Nullable String extension, Throwable e);

    void onDocumentLoaded(int totalPageCount);

    void onPageChange(int curr, int total);

    /** The fragment's document view exists: the host may open the document now. */
    void onDocumentViewCreated(@NonNull View view);
}
