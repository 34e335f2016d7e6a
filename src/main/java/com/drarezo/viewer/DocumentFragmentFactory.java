package com.drarezo.viewer;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tencent.tbs.reader.TbsFileInterfaceImpl;

/**
 * Picks the viewer fragment for a file type: the office reader for the types it opens, else null
 * (the caller's unsupported-file page).
 */
public class DocumentFragmentFactory {

    @Nullable
    public static DocumentFragment newDocumentFragment(Context context, String type) {
        return TbsFileInterfaceImpl.canOpenFile(type) ? new TbsFileReaderFragment() : null;
    }
}
