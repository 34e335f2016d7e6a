/*
 * Sorts a decoded ZXing Result into one of ParsedResult's types, and the first check that matches
 * returns. The order is: a ZXing contact card, then text that parses as a JSON object, then the
 * scheme code, then a ZXing URI split into appliance and other addresses, and plain text last.
 * ZXing's own parse runs once, up front.
 */
package com.branoro.brcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResultType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells what a scanned text is: a contact card, the app's own codes (service number JSON,
 * midea:// codes, action JSON), an appliance address, another address, or plain text.
 */
public final class ResultParser {

    /**
     * Finds a line starting with X-IDENTIFY, skips any parameters up to the first colon, and
     * captures the rest of that line; "X-IDENTIFY;CHARSET=UTF-8:a#b" yields "a#b".
     */
    private static final Pattern X_IDENTIFY = Pattern.compile("^X-IDENTIFY[^:\\r\\n]*:(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final String MIDEA_SCHEME = "midea://";

    private ResultParser() {
    }

    public static ParsedResult parseResult(Result result) {
        String text = result.getText() == null ? "" : result.getText();
        String trimmed = text.trim();
        com.google.zxing.client.result.ParsedResult zxing = com.google.zxing.client.result.ResultParser.parseResult(result);
        if (zxing instanceof AddressBookParsedResult) {
            Matcher m = X_IDENTIFY.matcher(text);
            return new MideaAddressBookParsedResult((AddressBookParsedResult) zxing, m.find() ? m.group(1).trim() : "");
        }
        // Text that starts with { but fails to parse falls through to the later checks. It cannot
        // match the scheme prefix, so it ends up as a URI or as text.
        if (trimmed.startsWith("{")) {
            try {
                new JSONObject(trimmed);
                return new ParsedResult(text.contains("ServiceNumber") ? ParsedResult.MXP : ParsedResult.JSON, text);
            } catch (JSONException notJson) {
                // read on as text
            }
        }
        // The prefix test ignores case. The scheme followed by bind?sn=1&x&=2 gives option "bind"
        // and values {sn=1}: pairs with no = or with an empty key are dropped, values stay
        // undecoded, and a repeated key keeps its last value.
        if (trimmed.regionMatches(true, 0, MIDEA_SCHEME, 0, MIDEA_SCHEME.length())) {
            String rest = trimmed.substring(MIDEA_SCHEME.length());
            int query = rest.indexOf('?');
            Map<String, Object> value = new LinkedHashMap<>();
            if (query >= 0) {
                for (String pair : rest.substring(query + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        value.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            return new MideaParsedResult(text, query >= 0 ? rest.substring(0, query) : rest, value);
        }
        if (zxing.getType() == ParsedResultType.URI) {
            boolean kit = text.contains("http://") && (text.contains("cd=") || text.contains("id=info"));
            return new ParsedResult(kit ? ParsedResult.KIT : ParsedResult.URI, zxing.getDisplayResult());
        }
        return new ParsedResult(ParsedResult.TEXT, zxing.getDisplayResult());
    }
}
