/*
 * Stand-in for the OneSignal 3 SDK entry point (only what the app calls). No push service is
 * contacted: messages arrive through NotificationExtenderService (see that file for the intent
 * extras "body" and "opened"). init() keeps the opened-handler and tracks whether an activity of
 * the app is resumed (the "app in focus" flag). idsAvailable answers with ids made up locally,
 * kept for the run. clearOneSignalNotifications cancels the notifications this stand-in posted.
 */
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {

    /**
     * Only Notification exists in this stub, while OneSignal 3 also offers None and InAppAlert.
     */
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String USER_ID = UUID.randomUUID().toString();
    private static final String REGISTRATION_ID = "local-" + UUID.randomUUID();

    static Context appContext;
    static NotificationOpenedHandler openedHandler;
    /**
     * The chosen option is stored but nothing shown here reads it. In the real OneSignal 3 SDK,
     * this option decides how a notification that arrives while the app is in focus is shown.
     */
    static OSInFocusDisplayOption inFocusDisplaying = OSInFocusDisplayOption.Notification;
    static boolean unsubscribeWhenDisabled;
    static int resumedActivities;
    static final List<Integer> postedIds = new ArrayList<>();

    private OneSignal() {}

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(USER_ID, REGISTRATION_ID);
    }

    public static void clearOneSignalNotifications() {
        if (appContext == null) return;
        NotificationManager nm =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (postedIds) {
            for (int id : postedIds) nm.cancel(id);
            postedIds.clear();
        }
    }

    static boolean isAppInFocus() {
        return resumedActivities > 0;
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption option = OSInFocusDisplayOption.Notification;
        private boolean unsubscribe;
        private NotificationOpenedHandler handler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.option = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            boolean first = appContext == null;
            appContext = context.getApplicationContext();
            inFocusDisplaying = option;
            unsubscribeWhenDisabled = unsubscribe;
            openedHandler = handler;
            if (first && appContext instanceof Application) {
                ((Application) appContext).registerActivityLifecycleCallbacks(new FocusTracker());
            }
        }
    }

    private static class FocusTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity a) { resumedActivities++; }
        @Override public void onActivityPaused(Activity a) { resumedActivities--; }
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
