// Stand-in for OneSignal 3's OSNotificationPayload: only the message body the app reads.
package com.onesignal;

public class OSNotificationPayload {
    public String body;

    public OSNotificationPayload(String body) {
        this.body = body;
    }
}
