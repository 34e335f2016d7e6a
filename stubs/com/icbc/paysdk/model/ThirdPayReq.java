/* Stand-in for the ICBC pay SDK's third-party pay request (not served): the SDK's PayReq with the
 * client type. */
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {
    String clientType = "";

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
