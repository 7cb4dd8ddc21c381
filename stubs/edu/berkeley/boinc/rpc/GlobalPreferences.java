// Stand-in for the BOINC Android client's edu.berkeley.boinc.rpc.GlobalPreferences: the client's global preferences.
package edu.berkeley.boinc.rpc;

/** The global preferences the client computes by. */
public class GlobalPreferences {
    public double battery_max_temperature;
    public double battery_charge_min_pct;
    public double cpu_usage_limit;
    public boolean run_on_batteries;
    public double idle_time_to_run;
    public boolean network_wifi_only;
}
