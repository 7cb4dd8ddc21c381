package at.samsung.powersleep;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import at.samsung.powersleep.boinc.Controller;

import edu.berkeley.boinc.client.ClientStatus;
import edu.berkeley.boinc.client.DeviceStatus;
import edu.berkeley.boinc.rpc.GlobalPreferences;

/**
 * A screen that follows the BOINC client. The first one created starts the Controller; while resumed, the screen
 * is told the client's status through boincStatusChanged.
 */
public abstract class BaseBoincActivity extends FragmentActivity {

    private Controller mController;

    private final Controller.Listener mListener = new Controller.Listener() {
        public void statusChanged(DeviceStatus device, ClientStatus client, Controller.Update update) {
            boincStatusChanged(device, client, update);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = Controller.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.register(mListener);
    }

    @Override
    protected void onPause() {
        mController.unregister(mListener);
        super.onPause();
    }

    /**
     * Called on the UI thread while resumed, soon after onResume and whenever the status changes. update is the
     * outcome of the last request to the client, null when there was none since the last call.
     */
    protected abstract void boincStatusChanged(DeviceStatus deviceStatus, ClientStatus clientStatus,
            Controller.Update update);

    /** Lets the client compute; kept across restarts. */
    public void resumeComputation() {
        mController.setRunMode(true);
    }

    /** Stops the client computing; kept across restarts. */
    public void pauseComputation() {
        mController.setRunMode(false);
    }

    /** A copy of the client's global preferences, null before the client runs. */
    public GlobalPreferences getPreferences() {
        return mController == null ? null : mController.getPreferences();
    }

    public void setPreferences(GlobalPreferences prefs) {
        mController.setPreferences(prefs);
    }

    /** Milliseconds the client has computed in all. */
    public long getTotalContribution() {
        return mController.getTotalContribution();
    }

    /** A short text for a BOINC suspend reason. */
    public String getStringForSuspendReason(int reason) {
        switch (reason) {
        case 0x1:
            return getString(R.string.boinc_suspend_batteries);
        case 0x4:
            return getString(R.string.boinc_suspend_user_request);
        case 0x40:
            return getString(R.string.boinc_suspend_cpu_throttle);
        case 0x400:
            return getString(R.string.boinc_suspend_user_active);
        case 0x1001:
            return getString(R.string.boinc_suspend_wifi);
        case 0x1002:
            return getString(R.string.boinc_suspend_battery_charging);
        case 0x1003:
            return getString(R.string.boinc_suspend_battery_overheated);
        default:
            return getString(R.string.boinc_suspend_other);
        }
    }
}
