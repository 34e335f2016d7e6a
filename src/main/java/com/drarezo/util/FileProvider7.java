package com.drarezo.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * A Uri that other apps may read for a local file: a content Uri of the app's
 * {@link FileProvider} from Android 7 on, a file Uri before.
 */
public final class FileProvider7 {

    private FileProvider7() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
