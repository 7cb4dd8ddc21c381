/*
 * Exercises alarm scheduling through the alarm and instance tables and AlarmStateManager. alarm()
 * inserts an enabled alarm with a day-of-week bit set, rang() adds an instance for it already in
 * the fired state, and lastAlarmSet() reads the set flag from the most recent alarm-changed
 * broadcast. Tests cover dismissing plain and repeating alarms, the broadcast sent when instances
 * are deleted, and the broadcast that makes an instance go off.
 */
package at.samsung.powersleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    private Alarm alarm(Calendar at, int days) {
        Alarm alarm = new Alarm(at.getTimeInMillis());
        alarm.enabled = true;
        // days is a bit set of repeat days; 0 gives an alarm that does not repeat.
        alarm.daysOfWeek.setBitSet(days);
        return Alarm.addAlarm(cr, alarm);
    }

    private AlarmInstance rang(Alarm alarm, Calendar at) {
        AlarmInstance instance = new AlarmInstance(at, alarm.id);
        // The instance is marked fired as if it had already rung, so setDismissState starts from
        // that state.
        instance.mAlarmState = AlarmInstance.FIRED_STATE;
        return AlarmInstance.addInstance(cr, instance);
    }

    private boolean lastAlarmSet() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AlarmStateManager.ACTION_ALARM_CHANGED, last.getAction());
        // Fails when no broadcast was sent or the last one has another action; a missing extra
        // reads as true.
        return last.getBooleanExtra(AlarmStateManager.EXTRA_ALARM_SET, true);
    }

    @Test
    public void dismissSwitchesAPlainAlarmOffAndSetsARepeatingOneUpOnItsNextDay() {
        Calendar at = Calendar.getInstance();
        // One minute in the past, so today's occurrence has already gone by.
        at.add(Calendar.MINUTE, -1);
        Alarm plain = alarm(at, 0);
        AlarmStateManager.setDismissState(app, rang(plain, at));
        assertFalse(Alarm.getAlarm(cr, plain.id).enabled);
        assertTrue(AlarmInstance.getInstances(cr, null).isEmpty());
        assertFalse(lastAlarmSet());
        // (DAY_OF_WEEK + 5) % 7 maps Sunday=1..Saturday=7 to Monday=0..Sunday=6; Wednesday is 4,
        // giving 9 % 7 = 2, bit 4, so the alarm repeats on today's weekday.
        Alarm weekly = alarm(at, 1 << (at.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        AlarmStateManager.setDismissState(app, rang(weekly, at));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The next instance is expected exactly one week later at the same minute, with seconds
        // and milliseconds zeroed.
        at.add(Calendar.DAY_OF_YEAR, 7);
        List<AlarmInstance> next = AlarmInstance.getInstances(cr, null);
        assertEquals(1, next.size());
        assertEquals(at.getTimeInMillis(), next.get(0).getAlarmTime().getTimeInMillis());
        assertEquals(at.getTimeInMillis(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
        assertTrue(Alarm.getAlarm(cr, weekly.id).enabled);
        assertTrue(lastAlarmSet());
    }

    @Test
    public void alarmChangedCountsAnAlarmAsUnsetOnceItsInstancesAreDeleted() {
        Calendar at = Calendar.getInstance();
        // One hour ahead, so the instance set up for it lies in the future.
        at.add(Calendar.HOUR_OF_DAY, 1);
        Alarm first = alarm(at, 0);
        AlarmAdapter.setupAlarmInstance(app, first);
        assertTrue(lastAlarmSet());
        AlarmStateManager.deleteAllInstances(app, first.id);
        // Deleting the only alarm's instances reports the alarm as unset.
        assertFalse(lastAlarmSet());
        alarm(at, 0);
        AlarmStateManager.deleteAllInstances(app, first.id);
        // With a second enabled alarm stored, the same deletion reports set, and no AlarmManager
        // alarm remains scheduled.
        assertTrue(lastAlarmSet());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void goingOffVibratesOnlyWhenChosenAndSkipsAVanishedInstance() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        AlarmAdapter.setupAlarmInstance(app, alarm(at, 0));
        AlarmInstance instance = AlarmInstance.getInstances(cr, null).get(0);
        // The broadcast targets AlarmStateManager with the instance's content URI as data.
        Intent fire = new Intent(app, AlarmStateManager.class).setData(AlarmInstance.getContentUri(instance.mId));
        app.sendBroadcast(fire);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmInstance.FIRED_STATE, AlarmInstance.getInstance(cr, instance.mId).mAlarmState);
        assertEquals(AlarmInstance.getContentUri(instance.mId), shadowOf(app).getNextStartedActivity().getData());
        // After idling, the instance is fired, the started activity carries its URI, and no
        // vibration pattern was used.
        assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        AlarmInstance.deleteInstance(cr, instance.mId);
        app.sendBroadcast(fire);
        shadowOf(Looper.getMainLooper()).idle();
        // The same broadcast for a deleted instance starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
