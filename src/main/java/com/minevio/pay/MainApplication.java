package com.minevio.pay;

/**
 * Settings of the pay SDK: the service names of an order's scan-to-pay channels (any other
 * service is the wx app's).
 */
public class MainApplication {
    public static String QQ_SACN_TYPE = "pay.qq.native";
    public static String ZFB_SCAN_TYPE = "pay.alipay.native";
}
