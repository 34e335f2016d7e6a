package com.branoro.filepicker.type;

/**
 * Orders of a file list: by name, by size (largest first) or by time (newest first).
 */
public enum SortType {
    NAME, SIZE, TIME
}
