package com.drarezo.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

/**
 * The app's receiver of push events: {@link UnifiedPushDispatcher} sends them as broadcasts to
 * this app's package, and each action reaches its callback.
 */
public abstract class UnifiedPushReceiver extends BroadcastReceiver implements IPushReceiver {
    public static final String ACTION_COMMAND_RESULT = "com.drarezo.push.ACTION_RECEIVE_COMMAND_RESULT";
    public static final String ACTION_MESSAGE = "com.drarezo.push.ACTION_RECEIVE_MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICK = "com.drarezo.push.ACTION_RECEIVE_NOTIFICATION_CLICK";
    private static final String EXTRA_DATA = "data";

    public static void sendPushData(Context context, String action, Parcelable data) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_COMMAND_RESULT.equals(action)) {
            onCommandResult(context, intent.<UnifiedPushCommand>getParcelableExtra(EXTRA_DATA));
        } else if (ACTION_MESSAGE.equals(action)) {
            onReceiveMessage(context, intent.<UnifiedPushMsg>getParcelableExtra(EXTRA_DATA));
        } else if (ACTION_NOTIFICATION.equals(action)) {
            onReceiveNotification(context, intent.<UnifiedPushMsg>getParcelableExtra(EXTRA_DATA));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onReceiveNotificationClick(context, intent.<UnifiedPushMsg>getParcelableExtra(EXTRA_DATA));
        }
    }

    /** Registers this receiver for the push actions while the given context lives. */
    @Override
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_COMMAND_RESULT);
        filter.addAction(ACTION_MESSAGE);
        filter.addAction(ACTION_NOTIFICATION);
        filter.addAction(ACTION_NOTIFICATION_CLICK);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceiveMessage(Context context, UnifiedPushMsg msg) {
    }

    @Override
    public void onCommandResult(Context context, UnifiedPushCommand msg) {
    }

    @Override
    public void onReceiveNotification(Context context, UnifiedPushMsg msg) {
    }

    @Override
    public void onReceiveNotificationClick(Context context, UnifiedPushMsg msg) {
    }
}
