/*
 * Holds one static switch that FilePickerActivity reads when building its navigation.
 */
package com.branoro.filepicker;

public class FilePickerSDK {
    //是否直接启动内部目录索引
    public static boolean useAppFileIndex = false;
}
