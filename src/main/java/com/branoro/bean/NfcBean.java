/*
 * Reports whether the device has NFC and whether it is on, and turns tags, NDEF tags and NDEF
 * messages into JSON. ndefToJSON starts from tagToJSON's object and adds messageToJSON's array,
 * which uses text and toHex for record contents. JSON errors are swallowed at each step, so a
 * caller always gets an object or array, though it may have fewer keys.
 */
package com.branoro.bean;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.branoro.commonui.CommonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's NFC state and the JSON form of tags and NDEF messages handed to web pages.
 */
public final class NfcBean {

    public enum Status {
        /**
         * Each status carries its own name as the string that value() hands out.
         */
        NFC_OK("NFC_OK"), NO_NFC("NO_NFC"), NFC_DISABLED("NFC_DISABLED");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private NfcBean() {
    }

    public static Status getStatus() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(CommonApplication.getAppContext());
        // No default adapter means the device has no NFC hardware.
        if (adapter == null) {
            return Status.NO_NFC;
        }
        return adapter.isEnabled() ? Status.NFC_OK : Status.NFC_DISABLED;
    }

    /** {type, id (hex), techTypes} of a tag. */
    public static JSONObject tagToJSON(String type, Tag tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (tag != null) {
                json.put("id", toHex(tag.getId()));
                json.put("techTypes", new JSONArray(java.util.Arrays.asList(tag.getTechList())));
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** {id, techTypes, type, maxSize, isWritable, ndefMessage, canMakeReadOnly} of an NDEF tag; empty for null. */
    public static JSONObject ndefToJSON(Ndef ndef) {
        if (ndef == null) {
            return new JSONObject();
        }
        JSONObject json = tagToJSON(ndef.getType(), ndef.getTag());
        try {
            json.put("maxSize", ndef.getMaxSize());
            json.put("isWritable", ndef.isWritable());
            json.put("ndefMessage", messageToJSON(ndef.getCachedNdefMessage()));
            // A NullPointerException from canMakeReadOnly is reported as JSON null, so the keys
            // already put are kept.
            try {
                json.put("canMakeReadOnly", ndef.canMakeReadOnly());
            } catch (NullPointerException e) {
                json.put("canMakeReadOnly", JSONObject.NULL);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** The message's records as [{tnf, type, id, payload, text?}] (bytes as hex; text for text/URI records). */
    public static JSONArray messageToJSON(NdefMessage message) {
        JSONArray records = new JSONArray();
        if (message == null) {
            return records;
        }
        for (NdefRecord record : message.getRecords()) {
            JSONObject json = new JSONObject();
            try {
                json.put("tnf", record.getTnf());
                json.put("type", new String(record.getType(), java.nio.charset.StandardCharsets.US_ASCII));
                json.put("id", toHex(record.getId()));
                json.put("payload", toHex(record.getPayload()));
                // A URI record gets its URI as text, and a well-known text record is decoded by
                // text(). Other records have no text key.
                if (record.toUri() != null) {
                    json.put("text", record.toUri().toString());
                } else if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    json.put("text", text(record.getPayload()));
                }
            } catch (JSONException ignored) {
            }
            // A record is added even when a put failed, so the array's indexes match the message's
            // records.
            records.put(json);
        }
        return records;
    }

    /** Text of an NFC Forum text record: status byte, language code, then UTF-8 or UTF-16 text. */
    private static String text(byte[] payload) {
        if (payload.length == 0) {
            return "";
        }
        // Bits 0-5 of the status byte give the language code's length, and bit 7 gives the
        // encoding (0 = UTF-8). For example, payload 02 'e' 'n' 'H' 'i' gives length 2, UTF-8,
        // start 3 and the text "Hi".
        int langLength = payload[0] & 0x3f;
        java.nio.charset.Charset charset = (payload[0] & 0x80) == 0
                ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.UTF_16;
        // Clamped so that a length byte longer than the payload yields an empty string instead of
        // an exception.
        int start = Math.min(payload.length, 1 + langLength);
        return new String(payload, start, payload.length - start, charset);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking keeps negative bytes positive, so byte -1 becomes "ff". A null array
                // gives an empty string.
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
