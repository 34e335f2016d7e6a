package com.drarezo.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Content provider that lives as long as the app's main process and keeps a memory-only key-value
 * bundle for every process of the app (authority {@code <package>.McLifecycleProvider}).
 * {@link com.drarezo.util.ProcessMemoryCache} calls it with method "save" (extras are merged into
 * the bundle) and "restore" (a copy of the bundle is returned).
 */
public class McLifecycleProvider extends ContentProvider {

    public static final String METHOD_SAVE = "save";
    public static final String METHOD_RESTORE = "restore";

    private final Bundle memory = new Bundle();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        synchronized (memory) {
            if (METHOD_SAVE.equals(method)) {
                if (extras != null) {
                    memory.putAll(extras);
                }
                return null;
            }
            if (METHOD_RESTORE.equals(method)) {
                return new Bundle(memory);
            }
        }
        return super.call(method, arg, extras);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
