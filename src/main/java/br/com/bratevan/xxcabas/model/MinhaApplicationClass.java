/*
 * Sets up the app process. MultiDex is installed when the base context attaches, then onCreate
 * turns on Facebook app-event logging, starts OneSignal with a handler for tapped notifications,
 * and registers activity lifecycle callbacks. The callbacks mostly log, but each activity creation
 * rewrites some default preferences. When a notification is tapped, the handler checks whether the
 * app's package is in the foreground. If it is, the message goes to open screens through a local
 * "registrationComplete" broadcast; if not, the tap is flagged in preferences and a start screen
 * chosen by login state is launched.
 */
package br.com.bratevan.xxcabas.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.bratevan.xxcabas.R;
import br.com.bratevan.xxcabas.interfaces.Constantes;
import br.com.bratevan.xxcabas.ui.AtividadeLoginInicial;
import br.com.bratevan.xxcabas.ui.AtividadePrincipal;

import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.List;

public class MinhaApplicationClass extends Application {

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks(){
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("TAG","created");
            // This runs for every activity creation, not once per launch. Opening any screen
            // resets contagemParaRequisicao to 3, contagem_banner to 5 and setTelaInicial to false
            // in the default preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("contagemParaRequisicao", 3);
            editor.putInt("contagem_banner", 5);
            editor.putBoolean("setTelaInicial", false);
            editor.apply();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("TAG","started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("TAG","Resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("TAG","Paused");

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i("TAG","stopped");

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("TAG","aveInstanceState");

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("TAG","destroyed");

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppEventsLogger.activateApp(this);
        // Notifications that arrive while the app is in focus still appear in the tray, users are
        // unsubscribed when they disable notifications, and taps go to
        // ExampleNotificationOpenedHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so secondary dex files are available before onCreate loads
        // any class from them.
        MultiDex.install(this);
    }

    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotification notification = result.notification;
            String body = notification.payload.body;
            Intent intent;
            // A notification without a body only reaches the log line at the end; nothing is
            // broadcast or launched.
            if (body != null) {
                if(isOnForeground()){
                    // NotificationExtenderOneSignal sends the same action and extras, so
                    // "registrationComplete" receivers handle both paths alike.
                    intent = new Intent("registrationComplete");
                    intent.putExtra(getResources().getString(R.string.key_gcm_appaberto), "S");
                    intent.putExtra(getResources().getString(R.string.key_msg_gcm), body);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                else{
                    Class activityInicial;
                    // With eventoComLogin on, the "logado" flag in "UsuarioInfo" picks the screen:
                    // true opens AtividadePrincipal, and false or absent opens
                    // AtividadeLoginInicial. With eventoComLogin off, AtividadePrincipal always
                    // opens.
                    if(Constantes.eventoComLogin){
                        SharedPreferences settings = getSharedPreferences("UsuarioInfo", 0);
                        Boolean logado = settings.getBoolean("logado",false);
                        if(logado){
                            activityInicial = AtividadePrincipal.class;
                        }
                        else{
                            activityInicial = AtividadeLoginInicial.class;
                        }
                    }
                    else{
                        activityInicial = AtividadePrincipal.class;
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Records that the user arrived by tapping a notification.
                    // NotificationExtenderOneSignal sets this key back to false when it stores a
                    // new message.
                    editor.putBoolean(
                            getResources().getString(R.string.key_gcm_clicoubanner), true);
                    editor.apply();

                    intent = new Intent(getApplicationContext(), activityInicial);
                    // NEW_TASK is required because the start comes from the application context,
                    // not an activity. REORDER_TO_FRONT brings a running instance of the screen
                    // forward instead of stacking a copy.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );
                    startActivity(intent);
                }
            }
            Log.d("OneSignalExample", "App in focus: " + notification.isAppInFocus);
        }
    }

    private boolean isOnForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInForeground = false;
        String ourPackageName = getPackageName();
        // From API 21 on, returns true when any foreground-importance process lists this package.
        // The loops do not stop early, but the result is the same.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(ourPackageName)) {
                            isInForeground = true;
                        }
                    }
                }
            }
        } else {
            // On older levels it compares the package of the top activity in the most recent task
            // instead.
            List<ActivityManager.RunningTaskInfo> task =
                    manager.getRunningTasks(1);
            if (task.get(0).topActivity.getPackageName().equals(getPackageName())) {
                isInForeground = true;
            }
        }
        return isInForeground;
    }
}
