/*
 * Posts push messages as system notifications through one lazily created shared instance. Each
 * call works on the application context. On API 26 and up it first registers the app's channel. It
 * attaches a tap action that launches the app when the package has a launch intent. It then posts
 * under a fresh id, so earlier notifications stay in the shade instead of being replaced.
 */
package com.drabevan.hc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drabevan.hc.LumiApplication;
import com.drabevan.hc.R;

/**
 * Shows push messages as system notifications that open the app when tapped.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "hc_messages";
    private static NotificationHelper instance;
    /**
     * The counter is kept in the singleton and incremented before each post. The first
     * notification gets id 1, the next 2, and so on for the life of the process.
     */
    private int notifId = 0;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void showMessageNotif(String title, String message) {
        Context context = LumiApplication.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // This runs on every call. A channel is required from API 26, which is why the builder
            // below is given CHANNEL_ID.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on API 31 and up. FLAG_UPDATE_CURRENT
            // reuses request code 0 for every message.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(R.drawable.home_1)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        nm.notify(++notifId, builder.build());
    }
}
