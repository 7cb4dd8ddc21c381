/*
 * Points the GCM library's receiver at a service class named by a fixed string.
 */
package com.veldatro.android.lib.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

//Routes GCM intents to the library's GCMIntentService
public class NousGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// This is a plain string, so renaming or moving that service class needs this changed by
		// hand.
		return "com.veldatro.android.lib.gcm.GCMIntentService";
	}

}
