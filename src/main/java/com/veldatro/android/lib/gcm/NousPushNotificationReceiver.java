/*
 * Receives a broadcast and only logs it, with no other handling.
 */
package com.veldatro.android.lib.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NousPushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The literal tag equals NousGCM.LOGTAG, so one log filter shows both.
		Log.w("nous.gcm", "NousPushNotificationReceiver.onReceive()");
	}

}
