package com.branoro.brcode.core;

/**
 * Formats a scan can be limited to. ALL covers every supported one- and two-dimensional format.
 */
public enum BarcodeType {
    /**
     * 包含一维、二维所有支持的条码格式
     */
    ALL,
    /**
     * 一维码
     */
    ONE_DIMENSION,
    /**
     * 二维码
     */
    TWO_DIMENSION,
    /**
     * 只支持二维码 QR_CODE
     */
    ONLY_QR_CODE,
    /**
     * 只支持一维码 CODE_128
     */
    ONLY_CODE_128,
    /**
     * 只支持一维码 EAN_13
     */
    ONLY_EAN_13,
    /**
     * 只支持 高频
     */
    HIGH_FREQUENCY,

    /**
     * 自定义
     */
    CUSTOM

}
