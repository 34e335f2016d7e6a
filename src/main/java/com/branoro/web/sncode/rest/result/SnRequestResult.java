package com.branoro.web.sncode.rest.result;

/**
 * The appliance server's answer to an SN check: callbackStatus "1" or "3" the appliance may be set up,
 * "2" it is refused with a further hint, anything else the SN is unknown or refused.
 */
public class SnRequestResult {
    private String callbackStatus;

    public String getCallbackStatus() {
        return callbackStatus;
    }
}
