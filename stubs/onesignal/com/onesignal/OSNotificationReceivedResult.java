// Stand-in for OneSignal 3's OSNotificationReceivedResult: the payload handed to
// NotificationExtenderService.onNotificationProcessing.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    public OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
