/*
 * Checks V5NotificationHelper against Robolectric's notification manager. While no activity is
 * running, a session's message is posted under the session's id with its name as the title. Once
 * an activity has been set up, notify posts nothing and the earlier notification is gone as well.
 * The session helper builds an IMSession holding one unread message of type MESSAGE_SERVICE_NO
 * from the given sender.
 */
package com.drarezo.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branoro.bean.SettingBean;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class V5NotificationHelperTest {

    /**
     * The session id becomes the notification id, so session 7 is read back with
     * getNotification(7).
     */
    private static IMSession session(int id, String sid, String fromUser) {
        IMMessage message = new IMMessage();
        message.setSId(sid);
        message.setFId(fromUser);
        message.setMessageType(MessageType.MESSAGE_SERVICE_NO);
        IMSession session = new IMSession();
        session.setId(id);
        session.setSid(sid);
        session.setName("Payroll");
        session.setSubTitle("Your payslip");
        session.setUnread(1);
        session.setMessage(message);
        return session;
    }

    @Test
    public void backgroundMessageIsNotifiedAndItsTapOpensTheMessageForegroundClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SettingBean.getInstance().reloadClientCache();
        V5NotificationHelper helper = V5NotificationHelper.getInstance(app);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        helper.notify(session(7, "service_no_42", "sender"));

        Notification shown = notifications.getNotification(7);
        assertEquals(V5NotificationHelper.getMsgChannelId(app), shown.getChannelId());
        assertEquals("Payroll", shown.extras.getString(Notification.EXTRA_TITLE));
        // The body is a fixed line, not the session's subtitle.
        assertEquals("You have a new message", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent held inside the PendingIntent, so the tap's action and
        // message can be checked without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.branoro.ccs.push", tap.getAction());
        assertTrue(tap.getSerializableExtra("msg") instanceof IMMessage);

        Robolectric.buildActivity(Activity.class).setup();
        helper.notify(session(8, "service_no_43", "sender"));
        // size counts every notification still shown, so 0 means notification 7 was cleared and
        // session 8 was never posted.
        assertEquals(0, notifications.size());
    }
}
