/*
 * Holds a scheme code as ResultParser split it: type MIDEA, the whole scanned text, the option
 * before '?', and the query pairs in their order.
 */
package com.branoro.brcode.result;

import java.util.Map;

/**
 * A midea://option?key=value... code: its option and its values.
 */
public class MideaParsedResult extends ParsedResult {
    private final String option;
    private final Map<String, Object> value;

    public MideaParsedResult(String text, String option, Map<String, Object> value) {
        super(MIDEA, text);
        this.option = option;
        this.value = value;
    }

    public String getOption() {
        return option;
    }

    /**
     * Returns the text as it was scanned, untrimmed.
     */
    public String getText() {
        return getDisplayResult();
    }

    public Map<String, Object> getValue() {
        return value;
    }
}
