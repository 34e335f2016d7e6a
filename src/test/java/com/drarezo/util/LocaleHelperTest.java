/*
 * Checks that a language stored by LocaleHelper.setLocale is returned by getLanguage and applied
 * by onAttach, and that the application's own resources switch to it as well.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @After
    public void restoreDefault() {
        // Puts the JVM default locale back to US after each test so a picked language does not
        // leak into later tests.
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    /** The language picked on the login screen is kept and applied to the next screen's context. */
    @Test
    public void pickedLanguageIsKeptAndApplied() {
        Context app = RuntimeEnvironment.getApplication();
        LocaleHelper.setLocale(app, "ja");

        assertEquals("ja", LocaleHelper.getLanguage(app));
        Context attached = LocaleHelper.onAttach(app);
        assertEquals("ja", attached.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ja", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
