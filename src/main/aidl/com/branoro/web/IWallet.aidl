package com.branoro.web;

import com.branoro.type.PayChannelType;

/** Wallet payments of the pages. */
interface IWallet {
    void wxpay(String appid, String prepayid, String partnerid, String packageValue, String noncestr,
            String timestamp, String sign);
    void setPayChannel(in PayChannelType type);
    PayChannelType getPayChannel();
    String getPayEcardUrl();
    void postPayEvent(String result);
}
