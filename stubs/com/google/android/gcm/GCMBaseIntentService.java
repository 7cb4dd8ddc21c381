// Stand-in for Google's GCM client library (com.google.android.gcm): base of the app's GCM intent service.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Dispatches the intents GCMBroadcastReceiver hands over to the callbacks of the subclass. */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.REGISTRATION.equals(action)) {
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            }
        } else if (GCMRegistrar.RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    /** The device got the registration id registrationId. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The device was unregistered; the argument is the "unregistered" extra. */
    protected abstract void onUnregistered(Context context, String unregistered);

    /** Registration failed with errorId. */
    protected abstract void onError(Context context, String errorId);

    /** A push message arrived; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);
}
