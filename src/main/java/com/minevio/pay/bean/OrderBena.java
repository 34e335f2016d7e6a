/*
 * Holds one order as plain string properties with getters and setters, Serializable so
 * PayResultActivity can pass it as the intent extra "order".
 */
package com.minevio.pay.bean;

import java.io.Serializable;

/**
 * An order of the pay SDK: what the QR page shows (amount in cents, the code's content, the
 * service) and what the order server answers about it (status "201" paid, "8" paying).
 */
public class OrderBena implements Serializable {
    /**
     * OrderService.queryOrder fills these fields from the server's JSON through Gson, which
     * matches keys to field names, so renaming a field such as pay_logo or moeny changes which key
     * it reads.
     */
    private String tokenId;
    private String mchId;
    /**
     * A string, so a status check compares text such as "201", not a number.
     */
    private String status;
    private String service;
    /**
     * May be null; PayResultActivity then shows an empty name.
     */
    private String tradeName;
    private String cashierName;
    private String tradeTime;
    private String pay_logo;
    private String bankType;
    /**
     * The amount is a string too, in cents, so a value of "1250" means 12.50.
     */
    private String moeny;
    private String uuId;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getPay_logo() {
        return pay_logo;
    }

    public void setPay_logo(String pay_logo) {
        this.pay_logo = pay_logo;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getMoeny() {
        return moeny;
    }

    public void setMoeny(String moeny) {
        this.moeny = moeny;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }
}
