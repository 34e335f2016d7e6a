package com.branoro.brcode.result;

/**
 * What a scanned text is, by {@link #getType()}, and the text to show for it.
 */
public class ParsedResult {
    public static final int TEXT = 0;
    public static final int ADDRESS_BOOK = 1;
    public static final int URI = 5;
    /** JSON of a service number. */
    public static final int MXP = 14;
    /** midea://option?key=value... */
    public static final int MIDEA = 15;
    /** An appliance (kit) code: an http address with cd= or id=info. */
    public static final int KIT = 18;
    /** JSON {target, action, param}. */
    public static final int JSON = 19;

    private final int type;
    private final String displayResult;

    public ParsedResult(int type, String displayResult) {
        this.type = type;
        this.displayResult = displayResult;
    }

    public int getType() {
        return type;
    }

    public String getDisplayResult() {
        return displayResult;
    }
}
