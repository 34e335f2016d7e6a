package com.drarezo.util;

/**
 * The app's FileProvider (authority {@code <package>.fileProvider}, paths in res/xml/util_file_paths.xml).
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
