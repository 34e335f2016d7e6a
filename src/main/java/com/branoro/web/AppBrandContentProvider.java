/*
 * Lets another component open the web container through ContentResolver.call instead of starting
 * an activity itself. Only the openWebview method is handled: the call's extras become the extras
 * of an activity intent limited to this app's own package. The provider holds no data, so its
 * query and change methods answer null or 0.
 */
package com.branoro.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the web container for WebHelper.start(): call("openWebview", null, extras) starts
 * ModuleWebActivity (action &lt;package&gt;.ModuleWebActivity) with the extras.
 */
public class AppBrandContentProvider extends ContentProvider {
    public static final String METHOD_OPEN_WEBVIEW = "openWebview";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name falls back to ContentProvider's own call handling.
        if (!METHOD_OPEN_WEBVIEW.equals(method)) {
            return super.call(method, arg, extras);
        }
        String packageName = getContext().getPackageName();
        Intent intent = new Intent(packageName + ".ModuleWebActivity");
        intent.setPackage(packageName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A provider's context is not an Activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
