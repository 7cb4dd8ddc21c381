/*
 * Robolectric tests that drive the computing screen through simulated charger, battery,
 * temperature and network states, then check the status text and the contribution total it shows.
 * The device state is published as a sticky ACTION_BATTERY_CHANGED broadcast plus shadowed Wi-Fi
 * and mobile NetworkInfo entries. Time passes only when the main looper's fake clock is advanced,
 * so the order of device(...) and idle(...) calls decides what each assertion sees. The statistics
 * and sharing tests reuse the same setup: start computing by hand, advance time, then read hours
 * or share dialogs.
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import edu.berkeley.boinc.rpc.GlobalPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ComputingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * plugged is a BatteryManager plug constant, or 0 for unplugged. With the scale fixed at 100,
     * level is the charge percent. Temperature is in tenths of a degree Celsius as BatteryManager
     * reports it, so 300 is 30.0 °C and 460 is 46.0 °C. The broadcast is sticky, so receivers
     * registered later still get the last state.
     */
    private void device(int plugged, int level, int temperature, boolean wifi, boolean mobile) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        net(ConnectivityManager.TYPE_WIFI, wifi);
        net(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private void net(int type, boolean on) {
        // Both the detailed and the coarse state are set to the same connected or disconnected
        // value. The subtype is 0 and the network is marked available either way.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void charging() {
        device(BatteryManager.BATTERY_PLUGGED_AC, 90, 300, true, false);
    }

    /**
     * Advances the main looper's fake clock and runs every task that falls due in that span,
     * without waiting in real time.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String status(ClockSetActivity a) {
        return status(a, R.id.calcStatusView1);
    }

    /**
     * Every status container holds its own calcStatusText child, so the lookup is scoped to the
     * container id first.
     */
    private static String status(ClockSetActivity a, int view) {
        return ((TextView) a.findViewById(view).findViewById(R.id.calcStatusText)).getText().toString();
    }

    private ClockSetActivity clock() {
        return Robolectric.buildActivity(ClockSetActivity.class).setup().get();
    }

    /**
     * Six seconds is the delay these tests allow after every state change before they read the
     * status.
     */
    private ClockSetActivity manualComputing() {
        ClockSetActivity a = clock();
        a.findViewById(R.id.manualStartingCalcStart).performClick();
        idle(6);
        return a;
    }

    @Test
    public void setComputesOnChargerAndStopPauses() {
        charging();
        ClockSetActivity a = clock();
        a.findViewById(R.id.buttonSetAlarm).performClick();
        idle(6);
        assertEquals(a.getString(R.string.info_calc), status(a));
        idle(60);
        // Sixty seconds of fake time must yield a total of at least 60000.
        assertTrue("computed " + a.getTotalContribution(), a.getTotalContribution() >= 60000);
        a.findViewById(R.id.buttonSetAlarm).performClick(); // Stop
        idle(1);
        // The total is sampled one second after Stop, and another 60 seconds must leave it
        // unchanged.
        long total = a.getTotalContribution();
        idle(60);
        assertEquals(total, a.getTotalContribution());
        assertEquals(a.getString(R.string.boinc_suspend_user_request), status(a));
    }

    @Test
    public void statusFollowsChargerBatteryTemperatureAndNetwork() {
        charging();
        ClockSetActivity a = manualComputing();
        assertEquals(a.getString(R.string.info_calc), status(a));
        // Unplugging while on Wi-Fi with a 90% battery must switch the status to plug in and
        // freeze the total.
        device(0, 90, 300, true, false);
        idle(6);
        assertEquals(a.getString(R.string.info_plug_in), status(a));
        long total = a.getTotalContribution();
        idle(60);
        assertEquals(total, a.getTotalContribution());
        // Plugged in at 79%, just under the 80% minimum charge asserted in the preference test,
        // the status asks for a full charge.
        device(BatteryManager.BATTERY_PLUGGED_AC, 79, 300, true, false);
        idle(6);
        assertEquals(a.getString(R.string.info_full_charge), status(a));
        // Unplugged at 50%, the plug-in message wins over the low-charge one.
        device(0, 50, 300, true, false);
        idle(6);
        assertEquals(a.getString(R.string.info_plug_in), status(a));
        // On USB at 46.0 °C, one degree above the 45 °C maximum, the status reports overheating.
        device(BatteryManager.BATTERY_PLUGGED_USB, 90, 460, true, false);
        idle(6);
        assertEquals(a.getString(R.string.boinc_suspend_battery_overheated), status(a));
        // With mobile data only, the Wi-Fi message appears in calcStatusView rather than
        // calcStatusView1. The wifiWarning sibling of the status container becomes visible.
        device(BatteryManager.BATTERY_PLUGGED_AC, 90, 300, false, true);
        idle(6);
        assertEquals(a.getString(R.string.info_wifi), status(a, R.id.calcStatusView));
        View statusView = a.findViewById(R.id.calcStatusView1);
        assertEquals(View.VISIBLE, ((View) statusView.getParent()).findViewById(R.id.wifiWarning).getVisibility());
    }

    @Test
    public void firstResumeWritesWifiOnlyPreferencesAndPrefDataLiftsWifiOnly() {
        ActivityController<ClockSetActivity> c = Robolectric.buildActivity(ClockSetActivity.class).setup();
        GlobalPreferences p = c.get().getPreferences();
        assertTrue(p.network_wifi_only);
        // The three-argument assertEquals compares as doubles with zero tolerance.
        assertEquals(80, p.battery_charge_min_pct, 0);
        assertEquals(45, p.battery_max_temperature, 0);
        // commit writes synchronously, so the pause/resume cycle on the next line already sees
        // prefData.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefData", true).commit();
        c.pause().resume();
        assertFalse(c.get().getPreferences().network_wifi_only);
        // on mobile data only, the client now computes
        device(BatteryManager.BATTERY_PLUGGED_AC, 90, 300, false, true);
        c.get().findViewById(R.id.manualStartingCalcStart).performClick();
        idle(6);
        assertEquals(c.get().getString(R.string.info_calc), status(c.get()));
    }

    /**
     * Runs what is already queued, then polls up to 100 times at 20 ms (about 2 s of real time)
     * while the looper stays idle. Work posted from another thread arrives in real time, and
     * advancing the fake clock cannot bring it forward. The last idle runs whatever arrived.
     */
    private static void awaitTimerTick() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (int i = 0; i < 100 && main.isIdle(); i++) {
            Thread.sleep(20);
        }
        main.idle();
    }

    /**
     * Joins the number and the unit label with one space, for example ".5 hours".
     */
    private static String hours(ActivityController<StatisticsActivity> s) throws InterruptedException {
        awaitTimerTick();
        StatisticsActivity a = s.get();
        return ((TextView) a.findViewById(R.id.hours)).getText() + " "
                + ((TextView) a.findViewById(R.id.hourslabel)).getText();
    }

    @Test
    public void statisticsShowsComputedHours() throws InterruptedException {
        charging();
        manualComputing();
        idle(30 * 60 + 10);
        ActivityController<StatisticsActivity> s = Robolectric.buildActivity(StatisticsActivity.class).setup();
        // 30 min 10 s of computing shows half an hour without a leading zero; the extra 10 s is
        // margin.
        assertEquals(".5 " + app.getString(R.string.info_hours), hours(s));
        s.pause();
        idle(75 * 60); // 1 h 45 min in all: whole hours are truncated
        s.resume();
        assertEquals("1 " + app.getString(R.string.info_hour), hours(s));
        s.pause();
        // 1 h 45 min plus 20 min is 2 h 05 min, which truncates to 2 and switches back to the
        // plural label.
        idle(20 * 60);
        s.resume();
        assertEquals("2 " + app.getString(R.string.info_hours), hours(s));
        s.pause();
    }

    /**
     * Dismissing and resetting the shadow means the next call's getLatestAlertDialog cannot return
     * this dialog again.
     */
    private static String shareDialogAfterClicking(StatisticsActivity a, int button) {
        a.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        String message = shadowOf(d).getMessage().toString();
        d.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void sharingNeedsAMinuteAndFallsBackWithoutTheApp() {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, so none of the sharing apps count as installed.
        shadowOf(app).checkActivities(true);
        ActivityController<StatisticsActivity> s = Robolectric.buildActivity(StatisticsActivity.class).setup();
        StatisticsActivity a = s.get();
        String none = a.getString(R.string.no_results_to_share);
        // Before any computing, all three buttons report that there is nothing to share.
        assertEquals(none, shareDialogAfterClicking(a, R.id.facebook));
        assertEquals(none, shareDialogAfterClicking(a, R.id.twitter));
        assertEquals(none, shareDialogAfterClicking(a, R.id.googleplus));
        charging();
        manualComputing();
        // Six seconds of start-up plus 70 seconds puts the total past one minute, so each button
        // now falls back to its app-missing message.
        idle(70);
        assertEquals(a.getString(R.string.no_facebook_content), shareDialogAfterClicking(a, R.id.facebook));
        assertEquals(a.getString(R.string.no_twitter_content), shareDialogAfterClicking(a, R.id.twitter));
        assertEquals(a.getString(R.string.no_googleplus_content), shareDialogAfterClicking(a, R.id.googleplus));
        s.pause();
    }
}
