package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for the push SDK's receiver base class (the Android push SDK isn't served). The push
 * service's broadcasts reach the app's subclass as calls: ACTION_NOTIFICATION_OPENED (a notification
 * tapped) and ACTION_NOTIFICATION_ARRIVED (one shown), each with the notification's extras JSON in
 * EXTRA_EXTRAS.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRAS = "cn.jpush.android.EXTRA";

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        if (extras != null) message.notificationExtras = extras;
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) onNotifyMessageOpened(context, message);
        else if (ACTION_NOTIFICATION_ARRIVED.equals(intent.getAction())) onNotifyMessageArrived(context, message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
