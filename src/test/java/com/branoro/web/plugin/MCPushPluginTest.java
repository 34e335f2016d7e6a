package com.branoro.web.plugin;

import static com.branoro.web.plugin.PluginPage.answer;
import static org.junit.Assert.assertEquals;

import com.branoro.events.AidlIPushActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MCPushPluginTest {

    @Test
    public void pushActionsReachTheListeningPage() throws Exception {
        PluginPage page = new PluginPage();
        page.exec("MCPushPlugin", "listenerNotification", "[]");
        // An action that is not JSON is dropped.
        EventBus.getDefault().post(new AidlIPushActionEvent("not json"));
        EventBus.getDefault().post(new AidlIPushActionEvent("{\"sid\":7}"));
        assertEquals(answer("MCPushPlugin1", true, "{\"sid\":7}", true), page.await("sid"));
    }
}
