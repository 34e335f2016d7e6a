/*
 * Checks both forms of the AES helper. The password form gives a different ciphertext on each call
 * yet still decrypts with that password. The form that takes two explicit 16-character strings
 * gives the same output every time. A short first argument, or ciphertext that is not Base64,
 * gives null.
 */
package com.branoro.web.finace.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AESCoderUtilTest {

    @Test
    public void textComesBackOnlyWithTheSameSecretAndBadInputGivesNull() {
        String secret = AESCoderUtil.encrypt("password", "card 6222");
        assertNotEquals("card 6222", secret);
        // Two encryptions of the same text differ, so tests must not compare password-form
        // ciphertexts for equality.
        assertNotEquals(secret, AESCoderUtil.encrypt("password", "card 6222"));
        assertEquals("card 6222", AESCoderUtil.decrypt("password", secret));
        // A wrong password only has to fail to give the text back; it is not required to return
        // null.
        assertNotEquals("card 6222", AESCoderUtil.decrypt("other", secret));

        String fixed = AESCoderUtil.encrypt("0123456789abcdef", "fedcba9876543210", "card 6222");
        assertEquals(fixed, AESCoderUtil.encrypt("0123456789abcdef", "fedcba9876543210", "card 6222"));
        assertEquals("card 6222", AESCoderUtil.decrypt(fixed, "0123456789abcdef", "fedcba9876543210"));

        assertNull(AESCoderUtil.encrypt("short", "fedcba9876543210", "card 6222"));
        assertNull(AESCoderUtil.decrypt("password", "not base64 cipher"));
    }
}
