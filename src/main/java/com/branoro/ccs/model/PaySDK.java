/*
 * Holds one process-wide set of payment settings, reached through getInstance: an app id, a
 * secret, a partner id and an isWxPay flag that starts as true. All four are read and written with
 * plain getters and setters.
 */
package com.branoro.ccs.model;

public class PaySDK {
    private String weixinAppid;
    private String weixinAppSecret;
    private String weixinPartnerId;
    private boolean isWxPay = true;
    /**
     * The nested holder class is loaded only on the first getInstance call, and class
     * initialization builds the single instance exactly once, even when calls run at the same
     * time.
     */
    private static class Singleton {

        private static PaySDK sInstance = new PaySDK();
    }

    private PaySDK() {

    }

    public static PaySDK getInstance() {
        return Singleton.sInstance;
    }

    public String getWeixinAppid() {
        return weixinAppid;
    }

    public void setWeixinAppid(String weixinAppid) {
        this.weixinAppid = weixinAppid;
    }

    public String getWeixinAppSecret() {
        return weixinAppSecret;
    }

    public void setWeixinAppSecret(String weixinAppSecret) {
        this.weixinAppSecret = weixinAppSecret;
    }

    public String getWeixinPartnerId() {
        return weixinPartnerId;
    }

    public void setWeixinPartnerId(String weixinPartnerId) {
        this.weixinPartnerId = weixinPartnerId;
    }

    public boolean isWxPay() {
        return isWxPay;
    }

    public void setWxPay(boolean wxPay) {
        isWxPay = wxPay;
    }
}
