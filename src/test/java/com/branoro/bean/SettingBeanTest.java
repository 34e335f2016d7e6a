package com.branoro.bean;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.server.ImServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingBeanTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        MIMClient.disconnect();
    }

    private static CacheInfo onServer(String user) {
        return new Gson().fromJson(ImServer.get().getSettings(user), CacheInfo.class);
    }

    @Test
    public void notificationSettingsAreSyncedToTheImServerKeepingTheOtherFlags() {
        MIMClient.login("settings_user", "app");
        ImServer.get().putSettings("settings_user", "{\"new_msg_notify\":true,\"push_voice\":true,\"push_shake\":false}");
        SettingBean settings = SettingBean.getInstance();
        settings.reloadClientCache();
        assertFalse(settings.isMessageVibrateEnableByCacheInfo());

        settings.setMessageVoice(false);
        assertFalse(onServer("settings_user").isPush_voice());
        assertFalse(onServer("settings_user").isPush_shake());
        assertTrue(onServer("settings_user").isNew_msg_notify());

        // quiet hours 23:00-08:00 local time are kept in UTC minutes of the day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        settings.setMuteTime();
        assertEquals(900, onServer("settings_user").getMute_start());
        assertEquals(0, onServer("settings_user").getMute_end());

        settings.setTeamRecMode("team_1", SettingBean.REC_MODE_AID);
        settings.reloadClientCache();
        assertEquals(SettingBean.REC_MODE_AID, settings.getRecMode("team_1"));
        assertTrue(settings.inGroupAid("team_1"));
        assertFalse(settings.needNotify("team_1"));
    }
}
