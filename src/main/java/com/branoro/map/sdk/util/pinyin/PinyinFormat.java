package com.branoro.map.sdk.util.pinyin;

/**
 * How {@link PinyinHelper} writes pinyin.
 */
public enum PinyinFormat {
    /** Plain letters, no tone marks ("zhong"). */
    WITHOUT_TONE
}
