/*
 * Checks that both payment and share callback activities are exported, then starts a WeChat share
 * through the Umeng ShareAction with a listener that records each outcome. It then feeds a
 * user-cancel SendMessageToWX response into WXEntryActivity and expects the activity to finish and
 * the listener to hear a single cancel. Order matters here: the share and its listener are set up
 * first, and only then is the response delivered.
 */
package com.branoro.ccs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.branoro.activity.PageHarness;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wxAppsShareAnswerReachesTheShareAndTheCallbackCloses() throws PackageManager.NameNotFoundException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The wx app starts the callbacks of this package by class name.
        for (Class<?> entry : new Class<?>[] {WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Flag 0 asks for no extra metadata; only the exported bit from the manifest is
            // checked, once for each of the two classes.
            assertTrue(host.getPackageManager().getActivityInfo(new ComponentName(host, entry), 0).exported);
        }
        // Each callback appends its own tag, so the final string shows which callbacks fired and
        // how often; "[cancel]" means one cancel and no result or error.
        final List<String> heard = new ArrayList<>();
        new ShareAction(host).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(new UMWeb("http://localhost/a"))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        heard.add("result");
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable t) {
                        heard.add("error");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        heard.add("cancel");
                    }
                }).share();
        // The response carries only an error code, and ERR_USER_CANCEL is the case expected to
        // reach the listener's onCancel.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        // The activity is launched with the intent PageHarness.fromWx builds from the class and
        // resp; setup runs the full lifecycle before the finishing check.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                PageHarness.fromWx(WXEntryActivity.class, resp)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("[cancel]", heard.toString());
    }
}
