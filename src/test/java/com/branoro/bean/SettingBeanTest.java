/*
 * Exercises SettingBean against a LoginHost whose IM side keeps each user's settings as JSON.
 * Setters must push changes to the server without dropping the other flags, mute hours must be
 * stored as UTC minutes of the day, and a team's receive mode must change what needNotify returns.
 * After a password login, a pushed message must raise one notification shaped by the settings
 * stored for that user. setUp starts the host; tearDown restores the default time zone,
 * disconnects MIMClient and stops the host so the next test starts clean.
 */
package com.branoro.bean;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.start.LoginHost;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.TimeZone;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingBeanTest {

    /**
     * Taken when the test instance is built so tearDown can restore it after the time zone is
     * changed.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final LoginHost host = new LoginHost();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        MIMClient.disconnect();
        host.stop();
    }

    /**
     * Parses the settings JSON the server currently holds for the user.
     */
    private CacheInfo onServer(String user) {
        return new Gson().fromJson(host.im.getSettings(user), CacheInfo.class);
    }

    @Test
    public void notificationSettingsAreSyncedToTheImServerKeepingTheOtherFlags() {
        MIMClient.login("settings_user", "app");
        host.im.putSettings("settings_user", "{\"new_msg_notify\":true,\"push_voice\":true,\"push_shake\":false}");
        SettingBean settings = SettingBean.getInstance();
        // reload reads the server's settings, so push_shake false turns vibration off.
        settings.reloadClientCache();
        assertFalse(settings.isMessageVibrateEnableByCacheInfo());

        settings.setMessageVoice(false);
        assertFalse(onServer("settings_user").isPush_voice());
        // Only push_voice changed; push_shake stays false and new_msg_notify stays true.
        assertFalse(onServer("settings_user").isPush_shake());
        assertTrue(onServer("settings_user").isNew_msg_notify());

        // quiet hours 23:00-08:00 local time are kept in UTC minutes of the day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // Worked example: 23:00 at GMT+8 is 15:00 UTC, 15 x 60 = 900 minutes; 08:00 at GMT+8 is
        // 00:00 UTC, 0 minutes.
        settings.setMuteTime();
        assertEquals(900, onServer("settings_user").getMute_start());
        assertEquals(0, onServer("settings_user").getMute_end());

        // In aid mode the team counts as group aid and needNotify returns false for it.
        settings.setTeamRecMode("team_1", SettingBean.REC_MODE_AID);
        assertEquals(SettingBean.REC_MODE_AID, settings.getRecMode("team_1"));
        assertTrue(settings.inGroupAid("team_1"));
        assertFalse(settings.needNotify("team_1"));
    }

    @Test
    public void settingsStoredForTheUserGovernTheNotificationsAfterLoginAndTwoSettersBothHold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // what the chat host does with received messages (off the main thread: notify asks the IM server)
        MIMClient.listener(new MessageListener() {
            @Override
            public void received(List<IMMessage> messages) {
                for (IMMessage message : messages) {
                    Schedulers.io().scheduleDirect(() -> V5NotificationHelper.getInstance(app)
                            .notify(ImSessionCore.Companion.getInstance().getSession(message.getSId())));
                }
            }
        }).register();
        host.im.putSettings("u1", "{\"new_msg_notify\":true,\"push_plain\":true}");

        // The settings above were stored for u1, the uid the test expects alice's login to carry.
        MucSdk.getInstance().pwdLogin("alice", "secret1").blockingFirst();
        IMMessage message = new IMMessage();
        message.setMid("m1");
        message.setSId("contact_bob");
        message.setFId("bob");
        message.setMessageType(MessageType.MESSAGE_CHAT);
        message.setBody("Lunch at noon?");
        // The message must be pushed to u1 and then raise exactly one notification.
        assertTrue(LoginHost.await(() -> host.im.push("u1", message)));
        assertTrue(LoginHost.await(() -> notifications.size() == 1));
        // plain display, as stored on the server, shows the message itself
        assertEquals("Lunch at noon?", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Two setters in a row: both changes must be on the server, and push_plain must still be
        // true.
        SettingBean.getInstance().setMessageVoice(false);
        SettingBean.getInstance().setMessageVibrate(false);
        assertFalse(onServer("u1").isPush_voice());
        assertFalse(onServer("u1").isPush_shake());
        assertTrue(onServer("u1").getPush_plain());
    }
}
