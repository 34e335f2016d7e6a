package com.branoro.web.sncode.decoder;

import java.nio.charset.Charset;

/**
 * Decrypts the SN of an appliance QR code that carries it encrypted (40 characters): the hex text of the SN's
 * bytes XOR-ed with the appliance key.
 */
public class SNCDecryptor {

    private static final byte[] KEY = "YOUR_SN_KEY".getBytes(Charset.forName("US-ASCII"));

    /** The plain SN of a code; {@code hex} tells that the code is hex text (else its characters are the bytes). */
    public Result Decode(String code, boolean hex) {
        byte[] data = hex ? new byte[code.length() / 2] : code.getBytes(Charset.forName("ISO-8859-1"));
        if (hex) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
            }
        }
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        return new Result(new String(data, Charset.forName("ISO-8859-1")));
    }

    /** A decrypted value. */
    public static class Result {
        private final String value;

        Result(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
