// Stand-in for Google's GCM client library (com.google.android.gcm): registration with the push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.UUID;

/**
 * Registers the app with a stand-in of Google's push service: the registration id is made here and
 * delivered to the app's receiver as a REGISTRATION broadcast, as Google's service would.
 */
public final class GCMRegistrar {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Held by Google's service: the app's GCM receiver only takes broadcasts from holders of it. */
    static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException on a device too old for GCM (before API 8). */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Throws IllegalStateException unless the app declares the permission PACKAGE.permission.C2D_MESSAGE
     * and a receiver, guarded by the SEND permission, for both REGISTRATION and RECEIVE.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] { REGISTRATION, RECEIVE }) {
            Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
            boolean found = false;
            for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                found |= SEND_PERMISSION.equals(info.activityInfo.permission);
            }
            if (!found) {
                throw new IllegalStateException("No receiver with permission " + SEND_PERMISSION + " for action " + action);
            }
        }
    }

    /** The stored registration id, "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Issues a new registration id, stores it and broadcasts it to the app's GCM receiver, as
     * Google's service does: only holders of PACKAGE.permission.C2D_MESSAGE (the app) may receive it.
     */
    public static void register(Context context, String... senderIds) {
        String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent(REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("registration_id", regId);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
    }
}
