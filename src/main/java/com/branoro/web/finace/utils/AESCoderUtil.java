/*
 * Static wrappers around two AES helper classes that turn any exception into a printed stack trace
 * and a null return. The two-argument pair builds an AESCoderCBC1 from a password. The
 * three-argument pair passes key and IV strings to static AESCoderCBC2 methods.
 */
package com.branoro.web.finace.utils;

import com.branoro.web.finace.AESCoderCBC1;
import com.branoro.web.finace.AESCoderCBC2;

public class AESCoderUtil {

    /**
     * AES加密
     *
     * @param password 用于计算secretKey的密码
     * @param content  要加密的明文
     * @return 密文(Base64编码)
     */
    public static String encrypt(String password, String content) {
        // Stays null when construction or encryption throws, so null is the only failure signal.
        String cipherText = null;
        try {
            AESCoderCBC1 coder = new AESCoderCBC1(password);
            cipherText = coder.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    /**
     * AES解密
     *
     * @param password   用于计算secretKey的密码
     * @param cipherText 要解密的密文(Base64编码)
     * @return 平文
     */
    public static String decrypt(String password, String cipherText) {
        String plainText = null;
        try {
            AESCoderCBC1 coder = new AESCoderCBC1(password);
            plainText = coder.decrypt(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

    /**
     * Overloads are chosen by argument count; this one takes the key, then the IV, then the
     * plaintext.
     */
    public static String encrypt(String key, String iv, String cleartext) {
        try {
            return AESCoderCBC2.encrypt(key, iv, cleartext);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ciphertext comes first here, unlike encrypt's order, so swapping arguments sends the key
     * in as ciphertext.
     */
    public static String decrypt(String encrypt, String key, String iv) {
        try {
            return AESCoderCBC2.decrypt(encrypt, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
