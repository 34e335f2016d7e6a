package com.branoro.commonui.util;

/**
 * Kinds of URL returned by WebHelper.getWebType.
 */
public enum WebType{
    //普通标准网页类型
    WEB,
    // h5轻应用类型
    H5,
    // 未知类型
    UNKNOWN
}
