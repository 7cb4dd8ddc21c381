package com.veldatro.android.lib.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Handles the GCM intents NousGCMBroadcastReceiver passes on: registrations and push messages. */
public class GCMIntentService extends GCMBaseIntentService {

    /** Keeps the new registration id and registers the device at the Nous push server. */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(NousGCM.LOGTAG, "google: registered " + registrationId);
        Device.setDeviceToken(registrationId, context);
        NousGCM.registerNousServices();
    }

    @Override
    protected void onUnregistered(Context context, String unregistered) {
        Log.d(NousGCM.LOGTAG, "google: unregistered " + unregistered);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(NousGCM.LOGTAG, "google: error " + errorId);
    }

    /** Passes the text (extra "message") and the other string extras on to NousGCM. */
    @Override
    protected void onMessage(Context context, Intent intent) {
        List<NameValuePair> extras = new ArrayList<NameValuePair>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!key.equals("message") && value instanceof String) {
                    extras.add(new BasicNameValuePair(key, (String) value));
                }
            }
        }
        NousGCM.onGCMNotification(context, intent.getStringExtra("message"), extras);
    }
}
