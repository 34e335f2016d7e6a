/*
 * Maps a file extension to the drawable of its type. The match ignores case, and null or any
 * unknown extension gives the generic icon.
 */
package com.branoro.utils;

import android.support.annotation.DrawableRes;

import com.branoro.ccs.R;

import java.util.Locale;

/**
 * File type icons.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Icon of a file type by its extension (without the dot). */
    @DrawableRes
    public static int getFileIcon(String ext) {
        // Null becomes "" so that the switch does not throw. Locale.ROOT keeps lower-casing
        // independent of the device locale: under a Turkish locale "GIF" would become "gıf" with a
        // dotless i and miss the image case.
        switch (ext == null ? "" : ext.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
                return R.drawable.util_file_doc;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.util_file_xls;
            case "ppt":
            case "pptx":
                return R.drawable.util_file_ppt;
            case "pdf":
                return R.drawable.util_file_pdf;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.util_file_img;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.util_file_zip;
            // An extension passed with its dot, such as ".pdf", or a compound one such as
            // "tar.gz", matches no case and ends up here.
            default:
                return R.drawable.util_file_other;
        }
    }
}
