/*
 * Posts the unread customer-service notification through one instance held for the whole process.
 * Each setNotiType call replaces the earlier notification, because it always posts under the same
 * id.
 */
package com.zallabex.phone.xiaoneng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Unread customer-service messages as a notification; tapping it opens the given activity.
 */
public class NotifyUnReadMsg {
    private static NotifyUnReadMsg instance;
    private static final String CHANNEL_ID = "xiaoneng_unread";
    private static final int NOTIFY_ID = 1;
    private Context context;

    private NotifyUnReadMsg(Context context) {
        // Keeps the application context, so the shared instance holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotifyUnReadMsg getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyUnReadMsg(context);
        }
        return instance;
    }

    /**
     * Posts (or replaces) the one unread-messages notification.
     */
    public void setNotiType(int iconRes, String title, String content, Class<?> targetActivity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not fail, so the channel is registered on
        // every call. The title also becomes the channel's name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call naming another target
        // activity updates the extras of the earlier pending intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFY_ID, notification);
    }
}
