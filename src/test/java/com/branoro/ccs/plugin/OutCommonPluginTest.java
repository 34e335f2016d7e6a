/*
 * Calls the compress action of OutCommonPlugin through a PluginPage with two file URIs. A large
 * PNG must come back rewritten smaller into the sketch folder under URL.PACKAGE_PATH, and a small
 * one as its own URI.
 */
package com.branoro.ccs.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.branoro.common.sdk.util.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutCommonPluginTest {

    @Test
    public void compressesLargeImagesAndKeepsSmallOnes() throws Exception {
        com.branoro.web.plugin.PluginPage page = new com.branoro.web.plugin.PluginPage();
        File dir = page.activity.getCacheDir();
        // A random colour on every third pixel, seeded with 1 so every run writes the same file,
        // keeps the PNG large.
        Bitmap noise = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 1500; y += 3) {
            for (int x = 0; x < 2000; x += 3) {
                noise.setPixel(x, y, random.nextInt());
            }
        }
        File large = new File(dir, "large.png"), small = new File(dir, "small.png");
        try (FileOutputStream out = new FileOutputStream(large)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(small)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ensures the large file is over 200 KiB, 204800 bytes, before compressing.
        assertTrue(large.length() > 200 * 1024);
        page.exec("OutCommonPlugin", "compress", new JSONArray().put(Uri.fromFile(large)).put(Uri.fromFile(small)).toString());
        // Waits for the reply to callback OutCommonPlugin1.
        String reply = page.await("OutCommonPlugin1");
        JSONArray files = new JSONArray(com.branoro.web.plugin.PluginPage.message(reply));
        File compressed = new File(Uri.parse(files.getString(0)).getPath());
        assertEquals(new File(URL.PACKAGE_PATH, "sketch"), compressed.getParentFile());
        assertTrue(compressed.length() < large.length());
        // The small file is returned unchanged, in the same position as its argument.
        assertEquals(Uri.fromFile(small).toString(), files.getString(1));
    }
}
