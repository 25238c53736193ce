/*
 * Handles each incoming notification in a OneSignal extender service before it is shown. A body
 * that differs from the value under key_msg_gcm_php is recorded in the default preferences: the
 * new-push counter goes up, the body is saved, chegouPush is set and the tapped-banner flag is
 * cleared. If the app's package is in the foreground, the body is also broadcast locally and the
 * notification is suppressed; otherwise OneSignal displays it.
 */
package br.com.bratevan.xxcabas.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import br.com.bratevan.xxcabas.R;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.List;

public class NotificationExtenderOneSignal extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The counter is stored as a string, so "2" is parsed, incremented and saved back as "3".
        // A missing value starts from "0".
        int contador = Integer.parseInt(prefs.getString(
                "contadorPushsNovos","0"));
        String novoPush = prefs.getString(
                getResources().getString(R.string.key_msg_gcm_php), "");
        String push = receivedResult.payload.body;
        // A null body never equals the stored string, so it also counts as new.
        if(!novoPush.equals(push)){
            String contadorNovo = String.valueOf(contador+1);
            editor.putString("contadorPushsNovos", contadorNovo);
            editor.putString(getResources().getString(R.string.key_msg_gcm), push);
            editor.putBoolean("chegouPush", true);
            editor.putBoolean(getResources().getString(R.string.key_gcm_clicoubanner), false);
            editor.apply();
        }
        // Returning true tells OneSignal not to display the notification; open screens get it
        // through the "registrationComplete" broadcast with the "S" flag.
        if (isOnForeground()) {
            Intent intent = new Intent("registrationComplete");
            intent.putExtra(getResources().getString(R.string.key_gcm_appaberto), "S");
            intent.putExtra(getResources().getString(R.string.key_msg_gcm), push);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The same foreground test as in MinhaApplicationClass. From API 21 it looks for
     * foreground-importance processes that list this package; before that it checks the top task's
     * activity.
     */
    private boolean isOnForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInForeground = false;
        String ourPackageName = getPackageName();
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
            List<ActivityManager.RunningTaskInfo> task =
                    manager.getRunningTasks(1);
            if (task.get(0).topActivity.getPackageName().equals(getPackageName())) {
                isInForeground = true;
            }
        }
        return isInForeground;
    }
}
