package com.branoro.commonui.type;

/**
 * The app process that code runs in: the main one (named after the package) or another.
 */
public enum ProcessType {
    MAIN,
    OTHER
}
