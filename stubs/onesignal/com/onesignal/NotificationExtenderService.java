/*
 * Stand-in for OneSignal 3's NotificationExtenderService. Delivery is an ordinary service start:
 *   - a message arrives:  startService(new Intent(ctx, <subclass>.class).putExtra("body", text))
 *     -> onNotificationProcessing(new OSNotificationReceivedResult(payload(text))); if it returns
 *     false the stand-in posts a plain notification whose tap starts this service again with
 *     "opened" = true (dropped instead when unsubscribeWhenNotificationsAreDisabled(true) was set
 *     and notifications are disabled).
 *   - a tap on a notification: the same intent with the boolean extra "opened" = true
 *     -> the handler given to setNotificationOpenedHandler gets an OSNotificationOpenResult.
 */
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public abstract class NotificationExtenderService extends Service {
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_OPENED = "opened";
    private static final String CHANNEL = "onesignal_standin";
    private static int nextId = 1;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String body = intent.getStringExtra(EXTRA_BODY);
            if (intent.getBooleanExtra(EXTRA_OPENED, false)) {
                opened(body);
            } else {
                received(body);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void opened(String body) {
        OSNotification notification =
                new OSNotification(new OSNotificationPayload(body), OneSignal.isAppInFocus());
        if (OneSignal.openedHandler != null) {
            OneSignal.openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        } else {
            Log.w("OneSignal", "notification opened before OneSignal init; ignored");
        }
    }

    private void received(String body) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (OneSignal.unsubscribeWhenDisabled && Build.VERSION.SDK_INT >= 24
                && !nm.areNotificationsEnabled()) {
            Log.i("OneSignal", "notifications disabled: message dropped");
            return;
        }
        if (onNotificationProcessing(new OSNotificationReceivedResult(new OSNotificationPayload(body)))) {
            return;
        }
        // Not handled by the app: display it (the only in-focus option is Notification).
        int id = nextId++;
        Intent tap = new Intent(this, getClass())
                .putExtra(EXTRA_BODY, body).putExtra(EXTRA_OPENED, true);
        PendingIntent pi = PendingIntent.getService(this, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(this, CHANNEL);
        } else {
            b = new Notification.Builder(this);
        }
        b.setSmallIcon(getApplicationInfo().icon != 0
                        ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(body)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(id, b.build());
        synchronized (OneSignal.postedIds) {
            OneSignal.postedIds.add(id);
        }
    }
}
