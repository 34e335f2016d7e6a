/*
 * Checks the WechatPlugin's shareMiniProgram action through a PluginPage. A full card JSON is
 * answered OK and ends in an ACTION_SEND intent to the package com.tencent.mm that carries the web
 * page URL, with Config.miniType taken from the card. An empty argument array is answered with an
 * error and starts nothing. Native graphics mode lets the test compress a real bitmap into the PNG
 * thumbnail.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.umeng.socialize.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatPluginTest {

    @Test
    public void miniProgramCardGoesToWechat() throws Exception {
        PluginPage page = new PluginPage();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 40 bitmap saved as PNG, later Base64 encoded without line breaks for
        // thumbData.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject card = new JSONObject().put("webpageUrl", "https://shop.example/p/1").put("userName", "gh_1")
                .put("path", "pages/p?id=1").put("title", "Fan").put("description", "A fan")
                .put("thumbData", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).put("miniprogramType", 1);
        assertEquals(answer("WechatPlugin1", true, "\"OK\"", false), page.exec("WechatPlugin", "shareMiniProgram", "[" + card + "]"));
        // The share activity may start after the answer, so started() polls for it.
        Intent share = page.started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/p/1"));
        assertEquals(1, Config.miniType);
    }

    @Test
    public void noCardIsAnsweredButNotShared() {
        PluginPage page = new PluginPage();
        // With no card, the plugin fails with the message from reading index 0 of an empty array;
        // per answer(), that is status 4 with ok false, and no activity is started.
        assertEquals(answer("WechatPlugin1", false, "\"Index 0 out of range [0..0)\"", false), page.exec("WechatPlugin", "shareMiniProgram", "[]"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
