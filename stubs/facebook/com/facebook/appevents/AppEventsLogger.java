// Stand-in for the Facebook SDK's AppEventsLogger: activateApp only notes the call; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp (stand-in, no events sent)");
    }
}
