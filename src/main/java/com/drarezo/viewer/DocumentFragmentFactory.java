package com.drarezo.viewer;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Picks the viewer fragment for a file type. No viewer of the built program renders documents
 * yet (the TBS reader is not served), so every type falls to the caller's unsupported-file page.
 */
public class DocumentFragmentFactory {

    @Nullable
    public static DocumentFragment newDocumentFragment(Context context, String type) {
        return null;
    }
}
