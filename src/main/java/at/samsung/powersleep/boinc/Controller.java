package at.samsung.powersleep.boinc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import edu.berkeley.boinc.client.ClientStatus;
import edu.berkeley.boinc.client.ClientStub;
import edu.berkeley.boinc.client.DeviceStatus;
import edu.berkeley.boinc.rpc.GlobalPreferences;

/**
 * Runs the BOINC client for the app, one per process. It hands the client run mode and preferences, polls the
 * client's and the device's status on the main thread, counts the time computed and reports to the resumed screen.
 */
public class Controller {

    /** The outcome of the last request to the client: its answer and whether it succeeded. */
    public static class Update {
        public boolean success;
        public String result;
    }

    /** Told on the main thread when the client's status is first known and whenever it changes. */
    public interface Listener {
        void statusChanged(DeviceStatus device, ClientStatus client, Update update);
    }

    /** Default shared preferences key of the milliseconds computed in all. */
    public static final String PREF_TOTAL_CONTRIBUTION = "totalContribution";

    private static final long POLL_PERIOD = 5000;

    private static Controller sInstance;

    private final Context mContext;

    private final SharedPreferences mPrefs;

    private final ClientStub mClient;

    private final DeviceStatus mDevice;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Listener mListener;

    /** The status last reported, null to report the next one whatever it is. */
    private ClientStatus mReported;

    /** The outcome of the last request not yet reported. */
    private Update mUpdate;

    private boolean mComputing;

    private long mLastPoll;

    private final Runnable mPoll = new Runnable() {
        public void run() {
            poll();
        }
    };

    private Controller(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mClient = new ClientStub(context);
        mDevice = new DeviceStatus(context);
        mHandler.post(mPoll);
    }

    /** The process's controller; the first call starts it and the client. */
    public static Controller start(Context context) {
        Context app = context.getApplicationContext();
        // A new application object means a new process (or, under Robolectric, a new test).
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Controller(app);
        }
        return sInstance;
    }

    /** Reports to the listener from now on, beginning with a poll right away. */
    public void register(Listener listener) {
        mListener = listener;
        mReported = null;
        pollNow();
    }

    public void unregister(Listener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    /** Lets the client compute (as its preferences allow) or stops it. */
    public void setRunMode(boolean run) {
        request(mClient.setRunMode(run ? ClientStub.RUN_MODE_AUTO : ClientStub.RUN_MODE_NEVER));
    }

    public GlobalPreferences getPreferences() {
        return mClient.getGlobalPrefs();
    }

    public void setPreferences(GlobalPreferences prefs) {
        request(mClient.setGlobalPrefs(prefs));
    }

    /** Milliseconds the client has computed in all. */
    public long getTotalContribution() {
        return mPrefs.getLong(PREF_TOTAL_CONTRIBUTION, 0);
    }

    private void request(String reply) {
        mUpdate = new Update();
        mUpdate.success = ClientStub.SUCCESS.equals(reply);
        mUpdate.result = reply;
        pollNow();
    }

    private void pollNow() {
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
    }

    /** Adds the time since the last poll if the client was computing then, and reports a change. */
    private void poll() {
        mDevice.update();
        ClientStatus status = mClient.getClientStatus(mDevice);
        long now = SystemClock.elapsedRealtime();
        if (mComputing) {
            mPrefs.edit().putLong(PREF_TOTAL_CONTRIBUTION, getTotalContribution() + now - mLastPoll).apply();
        }
        mComputing = status.computingStatus == 3;
        mLastPoll = now;
        mHandler.postDelayed(mPoll, POLL_PERIOD);
        if (mListener != null && (mUpdate != null || !sameStatus(status, mReported))) {
            Update update = mUpdate;
            mUpdate = null;
            mReported = status;
            mListener.statusChanged(mDevice, status, update);
        }
    }

    private static boolean sameStatus(ClientStatus a, ClientStatus b) {
        return b != null && a.setupStatus.equals(b.setupStatus) && a.computingStatus.equals(b.computingStatus)
                && a.computingSuspendReason.equals(b.computingSuspendReason) && a.networkStatus.equals(b.networkStatus);
    }
}
