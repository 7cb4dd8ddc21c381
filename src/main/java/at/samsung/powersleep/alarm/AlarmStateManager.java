package at.samsung.powersleep.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.R;
import at.samsung.powersleep.core.Utils;

import java.util.Calendar;

/**
 * Moves alarm instances through their states. Waiting and snoozed instances are scheduled with
 * the AlarmManager to go off here; then the tone rings and the clock screen shows the fired
 * instance until it is snoozed or dismissed. Every change is broadcast as
 * {@link #ACTION_ALARM_CHANGED}.
 */
public class AlarmStateManager extends BroadcastReceiver {

    public static final String ACTION_ALARM_CHANGED =
            "at.samsung.powersleep.intent.action.ALARM_CHANGED";

    /**
     * Boolean extra of {@link #ACTION_ALARM_CHANGED}: true while an enabled alarm remains.
     */
    public static final String EXTRA_ALARM_SET = "alarmSet";

    /**
     * Static, so that whoever snoozes or dismisses stops the ringing started here.
     */
    private static Ringtone sRingtone;

    private static Vibrator sVibrator;

    /**
     * The instance whose content URI is the intent's data goes off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver cr = context.getContentResolver();
        AlarmInstance instance = AlarmInstance.getInstance(cr,
                AlarmInstance.getId(intent.getData()));
        if (instance == null) {
            return;
        }
        instance.mAlarmState = AlarmInstance.FIRED_STATE;
        AlarmInstance.updateInstance(cr, instance);
        startRinging(context);
        context.startActivity(new Intent(context, ClockSetActivity.class)
                .setData(intent.getData()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        broadcastAlarmChanged(context, -1);
    }

    /**
     * Stops the ringing; the instance goes off again after "prefSnooze" minutes from now. The
     * passed object is updated as well.
     */
    public static void setSnoozeState(Context context, AlarmInstance instance) {
        stopRinging();
        String snooze = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "prefSnooze", "5");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.SECOND, 0);
        time.add(Calendar.MINUTE, Integer.parseInt(snooze));
        instance.setAlarmTime(time);
        instance.mAlarmState = AlarmInstance.SNOOZE_STATE;
        AlarmInstance.updateInstance(context.getContentResolver(), instance);
        schedule(context, instance);
        broadcastAlarmChanged(context, -1);
    }

    /**
     * Stops the ringing and deletes the instance. Its alarm is then deleted if it was for one use
     * only, set up again if it repeats, or else switched off.
     */
    public static void setDismissState(Context context, AlarmInstance instance) {
        stopRinging();
        ContentResolver cr = context.getContentResolver();
        cancel(context, instance.mId);
        AlarmInstance.deleteInstance(cr, instance.mId);
        Alarm alarm = Alarm.getAlarm(cr, instance.mAlarmId);
        if (alarm == null || alarm.deleteAfterUse) {
            Alarm.deleteAlarm(cr, instance.mAlarmId);
        } else if (alarm.daysOfWeek.isRepeating()) {
            AlarmAdapter.setupAlarmInstance(context, alarm);
        } else {
            alarm.enabled = false;
            Alarm.updateAlarm(cr, alarm);
        }
        broadcastAlarmChanged(context, -1);
    }

    /**
     * Cancels and deletes all instances of the alarm. The broadcast counts the alarm as no longer
     * set, since callers switch it off or delete it next.
     */
    public static void deleteAllInstances(Context context, long alarmId) {
        removeInstances(context, alarmId);
        broadcastAlarmChanged(context, alarmId);
    }

    /**
     * Replaces the instances of the instance's alarm with it and schedules it.
     */
    static void registerInstance(Context context, AlarmInstance instance) {
        removeInstances(context, instance.mAlarmId);
        AlarmInstance.addInstance(context.getContentResolver(), instance);
        schedule(context, instance);
        broadcastAlarmChanged(context, -1);
    }

    private static void removeInstances(Context context, long alarmId) {
        ContentResolver cr = context.getContentResolver();
        for (AlarmInstance instance : AlarmInstance.getInstances(cr, AlarmInstance.ALARM_ID + "=?",
                String.valueOf(alarmId))) {
            cancel(context, instance.mId);
            AlarmInstance.deleteInstance(cr, instance.mId);
        }
    }

    /**
     * The instance's URI as data keeps the intents of different instances apart.
     */
    private static PendingIntent createPendingIntent(Context context, long instanceId) {
        Intent intent = new Intent(context, AlarmStateManager.class).setData(
                AlarmInstance.getContentUri(instanceId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void schedule(Context context, AlarmInstance instance) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = instance.getAlarmTime().getTimeInMillis();
        if (Utils.isKitKatOrLater()) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context, instance.mId));
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context, instance.mId));
        }
    }

    private static void cancel(Context context, long instanceId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context, instanceId));
    }

    /**
     * Plays the tone of "prefRingTone" on the alarm stream, and vibrates if "prefVibrate" is on.
     */
    @SuppressWarnings("deprecation")
    private static void startRinging(Context context) {
        stopRinging();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Uri tone = Uri.parse(prefs.getString("prefRingTone", "android.resource://"
                + context.getPackageName() + "/" + R.raw.default_alarm));
        sRingtone = RingtoneManager.getRingtone(context, tone);
        if (sRingtone != null) {
            sRingtone.setStreamType(AudioManager.STREAM_ALARM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sRingtone.setLooping(true);
            }
            sRingtone.play();
        }
        if (prefs.getBoolean("prefVibrate", false)) {
            sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            sVibrator.vibrate(new long[] { 500, 500 }, 0);
        }
    }

    private static void stopRinging() {
        if (sRingtone != null) {
            sRingtone.stop();
            sRingtone = null;
        }
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }

    /**
     * @param exceptAlarmId an alarm not to count as set, or -1
     */
    private static void broadcastAlarmChanged(Context context, long exceptAlarmId) {
        boolean alarmSet = !Alarm.getAlarms(context.getContentResolver(),
                Alarm.ENABLED + "=1 AND " + Alarm.ID + "<>?", String.valueOf(exceptAlarmId))
                .isEmpty();
        context.sendBroadcast(new Intent(ACTION_ALARM_CHANGED).putExtra(EXTRA_ALARM_SET, alarmSet));
    }
}
