/*
 * Builds a view intent for a local file and hands it to any app that can show it, with a toast
 * when none can.
 */
package com.branoro.filepicker.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.branoro.filepicker.R;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in another app (ACTION_VIEW with a readable Uri and the file's MIME type).
 */
public class OpenFilesUtil {

    public static void open(Context context, File file) {
        // MimeTypeMap looks up lower-case extensions, so "Report.PDF" has to become "pdf" before
        // the lookup.
        String ext = PickerUtil.getExtensionName(file.getName()).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets the
        // viewer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider7.getUriForFile(context, file), mimeType == null ? "*/*" : mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only reached when no installed app handles this type.
            ToastUtils.showShort(context, R.string.open_file_fail);
        }
    }
}
