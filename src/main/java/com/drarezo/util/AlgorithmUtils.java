package com.drarezo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's digests and ciphers: MD5 hex, DES (ECB, PKCS5 padding, Base64 text) with a caller key,
 * and MdCipher, DES under the app's own key for locally kept secrets.
 */
public final class AlgorithmUtils {

    private AlgorithmUtils() {
    }

    public static final class MD5 {
        private MD5() {
        }

        /** Lower-case hex MD5 of the UTF-8 text. */
        public static String getMd5(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class DES {
        private DES() {
        }

        /** Base64 of the DES cipher text; the key is the first 8 UTF-8 bytes of key (zero-padded). */
        public static String encryptString(String key, String plain) {
            try {
                byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                return "";
            }
        }

        /** Plain text of a value made by {@link #encryptString}; "" when it can't be decrypted. */
        public static String decryptString(String key, String encrypted) {
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }

        private static Cipher cipher(int mode, String key) throws Exception {
            byte[] keyBytes = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
            return cipher;
        }
    }

    public static final class MdCipher {
        private static final String KEY = "YOUR_MD_KEY";

        private MdCipher() {
        }

        /** Decrypts a locally kept secret; a value that is not cipher text is plain already and comes back as it is. */
        public static String decryptString(String value) {
            if (value == null || value.isEmpty()) {
                return value;
            }
            String plain = DES.decryptString(KEY, value);
            return plain.isEmpty() ? value : plain;
        }
    }
}
