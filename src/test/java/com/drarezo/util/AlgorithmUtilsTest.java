/*
 * Checks the string helpers in AlgorithmUtils under Robolectric: a DES round trip that only the
 * same key undoes, an MdCipher decrypt that returns a plain string unchanged, and an MD5 hex
 * digest.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmUtilsTest {

    /** A remembered password is stored encrypted and read back only with the same key. */
    @Test
    public void desRoundTripNeedsTheSameKey() {
        String stored = AlgorithmUtils.DES.encryptString("appKey01", "p@ss word");
        assertNotEquals("p@ss word", stored);
        assertEquals("p@ss word", AlgorithmUtils.DES.decryptString("appKey01", stored));
        // Decrypting with another key must return something other than the plain text rather than
        // throw, or the test fails.
        assertNotEquals("p@ss word", AlgorithmUtils.DES.decryptString("otherKey", stored));
        assertEquals("plain", AlgorithmUtils.MdCipher.decryptString("plain"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AlgorithmUtils.MD5.getMd5("abc"));
    }
}
