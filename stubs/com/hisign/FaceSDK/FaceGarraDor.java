/* Stand-in for the hisign face SDK's native encryption (not served): encrypts with AES (CBC, PKCS#5
   padding) under a key made from the given key bytes (SHA-256, first 16 bytes); the output is the
   random 16-byte IV followed by the cipher text. Called members only. */
package com.hisign.FaceSDK;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FaceGarraDor {

    private FaceGarraDor() {
    }

    /** Encrypts the first len bytes of in into out; the number of bytes written, or -1 on failure. */
    public static int EncData(byte[] in, int len, byte[] key, byte[] out) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(in, 0, len);
            if (iv.length + enc.length > out.length) {
                return -1;
            }
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return iv.length + enc.length;
        } catch (Exception e) {
            return -1;
        }
    }
}
