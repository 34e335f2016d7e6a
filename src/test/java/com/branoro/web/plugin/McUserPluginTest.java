/*
 * Checks that McUserPlugin.customUser, given one JSON object, answers the page's first callback
 * with success and "OK".
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McUserPluginTest {

    @Test
    public void customUserIsAnsweredOnceTheAppHasItsOptions() {
        PluginPage page = new PluginPage();
        assertEquals(answer("McUserPlugin1", true, "\"OK\"", false), page.exec("McUserPlugin", "customUser", "[{\"a\":1}]"));
    }
}
