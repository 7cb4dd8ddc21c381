// A plain stand-in of the Facebook SDK's AppEventsLogger (com.facebook) for this app.
package com.facebook;

import android.content.Context;
import android.util.Log;

/** Logs app events; here only a log line. */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
