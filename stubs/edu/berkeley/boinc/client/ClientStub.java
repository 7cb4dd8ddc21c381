// Stand-in for the BOINC client program (a native host process reached over GUI RPC): keeps run mode and global
// preferences and answers its status from them and the device's state.
package edu.berkeley.boinc.client;

import android.content.Context;
import android.content.SharedPreferences;

import edu.berkeley.boinc.rpc.GlobalPreferences;

/**
 * The client. Run mode and global preferences are kept in its own preferences file, so they survive a restart.
 * Requests answer "&lt;success/&gt;" as the GUI RPC does.
 */
public class ClientStub {

    /** Compute as the preferences allow. */
    public static final int RUN_MODE_AUTO = 2;

    /** Do not compute. */
    public static final int RUN_MODE_NEVER = 3;

    public static final String SUCCESS = "<success/>";

    private final SharedPreferences mState;

    /** Starts the client with the state it had last. */
    public ClientStub(Context context) {
        mState = context.getSharedPreferences("boinc_client", Context.MODE_PRIVATE);
    }

    public String setRunMode(int mode) {
        mState.edit().putInt("run_mode", mode).apply();
        return SUCCESS;
    }

    /** A copy of the preferences in force; the defaults until first set. */
    public GlobalPreferences getGlobalPrefs() {
        GlobalPreferences p = new GlobalPreferences();
        p.network_wifi_only = mState.getBoolean("network_wifi_only", false);
        p.run_on_batteries = mState.getBoolean("run_on_batteries", false);
        p.battery_charge_min_pct = getDouble("battery_charge_min_pct", 90);
        p.battery_max_temperature = getDouble("battery_max_temperature", 40);
        p.cpu_usage_limit = getDouble("cpu_usage_limit", 100);
        p.idle_time_to_run = getDouble("idle_time_to_run", 0);
        return p;
    }

    public String setGlobalPrefs(GlobalPreferences p) {
        mState.edit().putBoolean("network_wifi_only", p.network_wifi_only)
                .putBoolean("run_on_batteries", p.run_on_batteries)
                .putLong("battery_charge_min_pct", Double.doubleToLongBits(p.battery_charge_min_pct))
                .putLong("battery_max_temperature", Double.doubleToLongBits(p.battery_max_temperature))
                .putLong("cpu_usage_limit", Double.doubleToLongBits(p.cpu_usage_limit))
                .putLong("idle_time_to_run", Double.doubleToLongBits(p.idle_time_to_run)).apply();
        return SUCCESS;
    }

    /** The client's status for the given device state (update() it first). */
    public ClientStatus getClientStatus(DeviceStatus device) {
        DeviceStatus.Status d = device.getStatus();
        GlobalPreferences p = getGlobalPrefs();
        int reason = 0;
        if (mState.getInt("run_mode", RUN_MODE_NEVER) == RUN_MODE_NEVER) {
            reason = 0x4; // user request
        } else if (!d.on_ac_power && !d.on_usb_power && !p.run_on_batteries) {
            reason = 0x1; // on batteries
        } else if (d.battery_charge_pct < p.battery_charge_min_pct) {
            reason = 0x1002; // battery charging
        } else if (d.battery_temperature_celsius > p.battery_max_temperature) {
            reason = 0x1003; // battery overheated
        } else if (p.network_wifi_only && !d.wifi_online) {
            reason = 0x1001; // no Wi-Fi
        }
        ClientStatus s = new ClientStatus();
        s.setupStatus = 1;
        s.networkStatus = d.wifi_online || (d.mobile_online && !p.network_wifi_only) ? 2 : 1;
        s.computingStatus = reason == 0 ? 3 : 1;
        s.computingSuspendReason = reason;
        return s;
    }

    private double getDouble(String key, double def) {
        return Double.longBitsToDouble(mState.getLong(key, Double.doubleToLongBits(def)));
    }
}
