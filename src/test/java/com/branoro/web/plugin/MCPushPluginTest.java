/*
 * Checks that once a page has called listenerNotification, tapping a push delivers the push
 * message's JSON to that page. Launching McLaunchActivity with ACTION_PUSH and an IMMessage stands
 * in for the tap. The test signs in on a mock MUC server before launching.
 */
package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static com.branoro.web.plugin.PluginPage.message;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.events.AidlIPushActionEvent;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.start.activity.McLaunchActivity;

import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MCPushPluginTest {

    @Test
    public void aTappedPushReachesTheListeningPage() throws Exception {
        PluginPage page = new PluginPage();
        page.exec("MCPushPlugin", "listenerNotification", "[]");
        // An action that is not JSON is dropped.
        EventBus.getDefault().post(new AidlIPushActionEvent("not json"));
        MockWebServer muc = new MockWebServer();
        muc.start();
        PluginPage.signIn(muc, "u1");
        IMMessage push = new IMMessage();
        push.setSId("7");
        Robolectric.buildActivity(McLaunchActivity.class, new Intent(McLaunchActivity.ACTION_PUSH).putExtra("msg", push)).setup();
        // Waits for JavaScript that contains "sId", the field of the delivered message.
        String js = page.await("sId");
        muc.shutdown();
        // The answer goes to the listener's callback, MCPushPlugin1, with keepCallback true so
        // later pushes can use it too.
        assertEquals(answer("MCPushPlugin1", true, message(js), true), js);
        assertEquals("7", new JSONObject(message(js)).getString("sId"));
    }
}
