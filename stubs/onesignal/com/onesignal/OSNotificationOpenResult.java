// Stand-in for OneSignal 3's OSNotificationOpenResult: the tapped notification.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
