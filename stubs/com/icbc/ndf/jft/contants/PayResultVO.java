/* Stand-in for the ICBC JFT checkout SDK's pay result (not served). */
package com.icbc.ndf.jft.contants;

public class PayResultVO {
    public String tranCode;

    public PayResultVO(String tranCode) {
        this.tranCode = tranCode;
    }
}
