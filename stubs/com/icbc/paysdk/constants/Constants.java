/* Stand-in for the ICBC pay SDK's settings (not served). */
package com.icbc.paysdk.constants;

public class Constants {
    /** Host of the bank's pay-method list. */
    public static String PAY_LIST_IP = "";
}
