// Stand-in for OneSignal 3's OSNotification: the payload and whether the app was in focus.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;

    public OSNotification(OSNotificationPayload payload, boolean isAppInFocus) {
        this.payload = payload;
        this.isAppInFocus = isAppInFocus;
    }
}
