/* Stand-in for the TBS document reader SDK (a renderer, not served): takes the document types the
 * reader handles and, in place of the rendered pages, shows the file's name in the container. */
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsFileInterfaceImpl {
    public static final int FILE_READER_WINDOW_TYPE_VIEW = 1;
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
            "txt", "epub");
    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();
    private FrameLayout shown;

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static boolean canOpenFile(String ext) {
        return ext != null && TYPES.contains(ext.toLowerCase(Locale.ROOT));
    }

    /** 0 when the document is shown in the container. */
    public int openFileReader(Context context, Bundle params, ITbsReaderCallback callback, FrameLayout container) {
        if (container == null) {
            return -1;
        }
        TextView page = new TextView(context);
        page.setText(new File(params.getString("filePath", "")).getName());
        container.removeAllViews();
        container.addView(page);
        shown = container;
        return 0;
    }

    public void closeFileReader() {
        if (shown != null) {
            shown.removeAllViews();
            shown = null;
        }
    }
}
