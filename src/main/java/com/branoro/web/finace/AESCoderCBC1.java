/*
 * Keeps one AES key per password, derived once in the constructor. encrypt and decrypt each create
 * their own Cipher, so one instance can serve any number of calls.
 */
package com.branoro.web.finace;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key computed from a password (the first 16 bytes of its SHA-256).
 * The cipher text is Base64 of a random 16-byte IV followed by the encrypted bytes.
 */
public class AESCoderCBC1 {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private final SecretKeySpec key;

    public AESCoderCBC1(String password) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 hash bytes give a 128-bit AES key.
        key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public String encrypt(String content) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on every call means encrypting the same text twice gives different
        // results, and both decrypt.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        // For example, 5 bytes of text pad to one 16-byte block, so out holds 32 bytes and the
        // Base64 string has 44 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 decoded bytes are the IV and the rest is deciphered; input that decodes to
        // fewer than 16 bytes makes this throw.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
