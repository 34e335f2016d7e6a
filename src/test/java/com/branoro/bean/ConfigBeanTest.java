/*
 * Checks ConfigBean: missing keys read as 0, false, null or the given fallback; ints, booleans and
 * strings are stored and read back in each getter's type, also as text; and clear removes a key.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigBeanTest {

    /** Values are read back in the type the start and the lock rely on, also as text, and cleared. */
    @Test
    public void typedValuesRoundTrip() {
        ConfigBean config = ConfigBean.getInstance();
        assertEquals(0, config.getInt("sys_version_code"));
        assertFalse(config.getBoolean("CSS_KEY_AUTO_LOGIN"));
        assertNull(config.get("FILE_WATER_MARK"));
        assertEquals("0", config.get("user", "0"));

        config.config("sys_version_code", 7);
        // An unset int reads as 0, so storing 0 - 1 leaves -1.
        config.config("user_pattern_failed_time", config.getInt("user_pattern_failed_time") - 1, true);
        config.config("CSS_KEY_AUTO_LOGIN", true);
        config.config("FILE_WATER_MARK", 1);
        config.config("sys_app_version_identify", "V5");

        assertEquals(7, config.getInt("sys_version_code"));
        assertEquals(-1, config.getInt("user_pattern_failed_time"));
        assertTrue(config.getBoolean("CSS_KEY_AUTO_LOGIN"));
        // The int 1 comes back from get as the text "1".
        assertEquals("1", config.get("FILE_WATER_MARK"));
        // The text "V5" read as an int gives 0.
        assertEquals(0, config.getInt("sys_app_version_identify"));

        config.clear("FILE_WATER_MARK");
        assertNull(config.get("FILE_WATER_MARK"));
    }
}
