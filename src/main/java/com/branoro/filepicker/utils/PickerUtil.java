/*
 * Supplies the picker's file data from two sources. Category tabs query MediaStore, and each query
 * returns the PROJECTION columns, picks a table or selection per category and sorts in SQL. The
 * folder browser lists one directory directly, and each orderBy method passes its comparator to
 * one shared sort that puts folders ahead of files. The class also formats byte counts and
 * resolves extensions and icons through shared file utilities.
 */
package com.branoro.filepicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.type.SortType;
import com.branoro.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the picker: size text, extension and icon, MediaStore queries per category and
 * folder listings sorted by name, date or size (folders first, hidden files only on request).
 */
public class PickerUtil {
    /**
     * These are the columns every query returns, in this order; they line up with FileInfo's id,
     * data, size and modified.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
    /**
     * The DOCUMENT tab includes these MIME types and the OTHERS tab excludes them, and the array
     * length sets how many placeholders the SQL list gets.
     */
    private static final String[] DOCUMENT_TYPES = {"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain"};

    /** "0 B", "1.5 KB", "2 MB", "1.02 GB". */
    public static String formatFileSize(long size) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 2097152 gives "2 MB"
        // rather than "2.00 MB".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            // For example, 1536 / 1024 = 1.5, which gives "1.5 KB".
            return df.format(size / 1024d) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + " MB";
        }
        // Anything from 1024^3 up is shown in GB; 1095216660 bytes / 1073741824 ≈ 1.02, which
        // gives "1.02 GB".
        return df.format(size / (1024d * 1024 * 1024)) + " GB";
    }

    public static String getExtensionName(String fileName) {
        return com.drarezo.util.FileUtil.getExtName(fileName);
    }

    public static int getFileIcon(String extensionName) {
        return FileUtil.getFileIcon(extensionName);
    }

    /**
     * The MediaStore rows of a category (columns _ID, DATA, SIZE, DATE_MODIFIED); null when the
     * store can't be read.
     */
    public static Cursor query(Context context, CategoryType type, SortType sortType) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = null;
        String[] args = null;
        // Builds one "?" per document type, so 8 types give "?,?,?,?,?,?,?,?", which matches the
        // args bound below.
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < DOCUMENT_TYPES.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        switch (type) {
            case PICTURE:
                // The picture, video and audio tabs read their own media tables with no selection.
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case DOCUMENT:
                // Documents come from the general files table, filtered to the listed MIME types.
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (" + in + ")";
                args = DOCUMENT_TYPES;
                break;
            default:
                // OTHERS and any other category match non-media files that have a MIME type
                // outside the document list; the same args fill the "not in" placeholders.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                        + " and " + MediaStore.Files.FileColumns.MIME_TYPE + " is not null and "
                        + MediaStore.Files.FileColumns.MIME_TYPE + " not in (" + in + ")";
                args = DOCUMENT_TYPES;
                break;
        }
        String order;
        switch (sortType) {
            case NAME:
                // DATA is the full path, so the name order is a case-insensitive path order that
                // groups files by folder.
                order = MediaStore.MediaColumns.DATA + " COLLATE NOCASE";
                break;
            case SIZE:
                order = MediaStore.MediaColumns.SIZE + " DESC";
                break;
            default:
                // TIME, and any other sort type, puts the newest first.
                order = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
                break;
        }
        // ContentResolver.query may return null, and the caller owns the cursor and must close it.
        return context.getContentResolver().query(uri, PROJECTION, selection, args, order);
    }

    public static List<File> orderByName(String path, boolean showHidden) {
        return order(path, showHidden, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    /** Newest first. */
    public static List<File> orderByDate(String path, boolean showHidden) {
        return order(path, showHidden, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
    }

    /** Largest first. */
    public static List<File> orderByLength(String path, boolean showHidden) {
        return order(path, showHidden, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.length(), o1.length());
            }
        });
    }

    private static List<File> order(String path, boolean showHidden, final Comparator<File> comparator) {
        List<File> list = new ArrayList<>();
        // A null path, a missing or unreadable folder, or a plain file all give null from
        // listFiles, so the result is an empty list.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // A name that starts with a dot counts as hidden.
            if (showHidden || !file.getName().startsWith(".")) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Folders always come before files, and the caller's comparator only orders within
                // each group, so folder "b" precedes file "a" even by name.
                if (o1.isDirectory() != o2.isDirectory()) {
                    return o1.isDirectory() ? -1 : 1;
                }
                return comparator.compare(o1, o2);
            }
        });
        return list;
    }
}
