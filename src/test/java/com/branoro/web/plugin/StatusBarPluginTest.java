/*
 * Drives the StatusBar plugin through a PluginPage and reads the results off the activity's
 * window. The FLAG_FULLSCREEN bit shows the effect of hide, show and translucent, and the status
 * bar colour shows the effect of the hex colour action. Each exec takes the next callback id,
 * StatusBar1, StatusBar2 and so on, so the id in each expected answer counts every call made
 * before it in the test.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import com.drarezo.base.StatusBarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarPluginTest {
    private PluginPage page;
    private Window window;

    @Before
    public void setUp() {
        page = new PluginPage();
        window = page.activity.getWindow();
    }

    /**
     * Hidden means FLAG_FULLSCREEN is set in the window's layout flags.
     */
    private boolean fullscreen() {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void pageShowsHidesAndTintsTheStatusBar() {
        page.exec("StatusBar", "hide", "[]");
        assertTrue(fullscreen());
        // _ready is the second exec, hence the id StatusBar2, and it answers the plain JSON value
        // false.
        assertEquals(answer("StatusBar2", true, "false", false), page.exec("StatusBar", "_ready", "[]"));
        page.exec("StatusBar", "show", "[]");
        assertFalse(fullscreen());
        page.exec("StatusBar", "backgroundColorByHexString", "[\"#123456\"]");
        assertEquals(Color.parseColor("#123456"), window.getStatusBarColor());
        // Translucent 1 lets the page run under a hidden bar; 0 shows the bar again in the app's colour.
        assertEquals(answer("StatusBar5", true, "\"OK\"", false), page.exec("StatusBar", "translucent", "[1]"));
        assertTrue(fullscreen());
        page.exec("StatusBar", "translucent", "[0]");
        assertFalse(fullscreen());
        // translucent 0 restores the colour resource M01, not the #123456 set earlier.
        assertEquals(page.activity.getResources().getColor(com.exmidea.R.color.M01), window.getStatusBarColor());
        // The seventh exec; the answer carries the same number StatusBarUtil computes for this
        // activity.
        assertEquals(answer("StatusBar7", true, String.valueOf(StatusBarUtil.getStatusBarHeight(page.activity)), false),
                page.exec("StatusBar", "getStatusBarHeight", "[]"));
    }

    @Test
    public void aColourThatIsNotHexLeavesTheBarAsItIs() {
        page.exec("StatusBar", "backgroundColorByHexString", "[\"#123456\"]");
        // A three-digit value is rejected, so the colour set by the previous call remains.
        page.exec("StatusBar", "backgroundColorByHexString", "[\"#fff\"]");
        assertEquals(Color.parseColor("#123456"), window.getStatusBarColor());
    }
}
