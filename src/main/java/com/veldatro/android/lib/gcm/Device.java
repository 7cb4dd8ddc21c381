package com.veldatro.android.lib.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This device as the push server knows it: GCM registration id (token), whether the push server
 * has it, and what a registration carries. Kept in the preferences NousGCM.KEY.
 */
public class Device {

    private static final String IS_REGISTERED = "isRegistered";

    /** GCM registration id, "notSetYet" until registered. */
    public static String deviceToken = "notSetYet";
    /** Whether the push server has accepted the current token. */
    public static boolean isRegistered = false;
    private static String bundleIdentifier;
    private static String udid;
    private static boolean pushEnabled;

    /** Loads the stored state; the first call on a device makes its UDID. */
    public static void updateInstance(Context context, String bundleIdentifier) {
        SharedPreferences preferences = context.getSharedPreferences(NousGCM.KEY, Context.MODE_PRIVATE);
        Device.bundleIdentifier = bundleIdentifier;
        deviceToken = preferences.getString(NousGCM.REGISTRATION_KEY, "notSetYet");
        isRegistered = preferences.getBoolean(IS_REGISTERED, false);
        udid = preferences.getString(NousGCM.DEVICE_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString(NousGCM.DEVICE_UDID, udid).commit();
        }
        pushEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PUSHENABLED", false);
    }

    public static String getString() {
        return "device: token=" + deviceToken + ", registered=" + isRegistered + ", bundle=" + bundleIdentifier
                + ", udid=" + udid + ", pushEnabled=" + pushEnabled;
    }

    /** The parameters of a registration at the push server, in a new modifiable list. */
    public static List<NameValuePair> getNameValuePairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("deviceToken", deviceToken));
        pairs.add(new BasicNameValuePair("udid", udid));
        pairs.add(new BasicNameValuePair("bundleIdentifier", bundleIdentifier));
        pairs.add(new BasicNameValuePair("platform", "android"));
        pairs.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        pairs.add(new BasicNameValuePair("model", Build.MODEL));
        pairs.add(new BasicNameValuePair("pushEnabled", String.valueOf(pushEnabled)));
        return pairs;
    }

    /** Keeps a new GCM registration id; the push server has yet to learn it. */
    public static void setDeviceToken(String deviceToken, Context context) {
        Device.deviceToken = deviceToken;
        isRegistered = false;
        context.getSharedPreferences(NousGCM.KEY, Context.MODE_PRIVATE).edit()
                .putString(NousGCM.REGISTRATION_KEY, deviceToken).putBoolean(IS_REGISTERED, false).commit();
    }

    public static void setIsRegistered(boolean isRegistered, Context context) {
        Device.isRegistered = isRegistered;
        context.getSharedPreferences(NousGCM.KEY, Context.MODE_PRIVATE).edit().putBoolean(IS_REGISTERED, isRegistered).commit();
    }
}
