/*
 * Posts a high-importance notice of the account state through the system notification service, on
 * a channel of its own on Android 8 and later. The notice always uses one id, so a new notice
 * replaces the one still shown.
 */
package com.branoro.bean;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.branoro.ccs.R;
import com.branoro.commonui.CommonApplication;

/**
 * System notifications of the account state: the one shown when the user was logged out while
 * the app was in the background.
 */
public class NotificationBean {

    private static final String CHANNEL_ID = "account";
    private static final int KICKED_ID = 0x4b1c;
    private static final NotificationBean INSTANCE = new NotificationBean();

    private NotificationBean() {
    }

    public static NotificationBean getInstance() {
        return INSTANCE;
    }

    /**
     * Reflects the user's setting for the whole app; showKickedNotify posts without checking it.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Shows why the user was logged out; a tap opens the app. */
    public void showKickedNotify(String message) {
        Context context = CommonApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android 8 on, and the notice built below names this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.util_notification_channel_account), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the notice is still shown, but a tap opens nothing.
        // FLAG_UPDATE_CURRENT refreshes an earlier pending intent with this one's extras.
        PendingIntent content = launch == null ? null
                : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to a system warning icon when the app has no icon resource (id 0).
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(content);
        manager.notify(KICKED_ID, builder.build());
    }
}
