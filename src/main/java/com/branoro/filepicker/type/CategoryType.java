package com.branoro.filepicker.type;

/**
 * The media categories of the picker's category tabs.
 */
public enum CategoryType {
    DOCUMENT, PICTURE, VIDEO, AUDIO, OTHERS
}
