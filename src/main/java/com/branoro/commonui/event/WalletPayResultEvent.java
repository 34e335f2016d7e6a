package com.branoro.commonui.event;

/**
 * The result text a wallet page reports for a payment of another channel.
 */
public class WalletPayResultEvent extends BaseEvent {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
