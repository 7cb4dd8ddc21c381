// Stand-in for the BOINC Android client's edu.berkeley.boinc.client.DeviceStatus: battery and network state of the device.
package edu.berkeley.boinc.client;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

/** Reads the device's battery and network state for the client. */
public class DeviceStatus {

    /** The state as of the last update(). */
    public static class Status {
        public int battery_charge_pct;
        public boolean on_ac_power;
        public boolean on_usb_power;
        public double battery_temperature_celsius;
        public boolean wifi_online;
        public boolean mobile_online;
    }

    private final Context mContext;

    private final Status mStatus = new Status();

    public DeviceStatus(Context context) {
        mContext = context;
    }

    /** Reads the sticky battery broadcast and the connectivity state; no broadcast counts as unplugged at 0 %. */
    public void update() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            battery = new Intent();
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        mStatus.on_ac_power = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        mStatus.on_usb_power = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        mStatus.battery_charge_pct = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        mStatus.battery_temperature_celsius = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mStatus.wifi_online = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        mStatus.mobile_online = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public Status getStatus() {
        return mStatus;
    }

    private static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }
}
