/*
 * Robolectric tests that drive ClockSetActivity through its real views and check the stored alarms
 * and instances, the shadowed AlarmManager, the client run mode kept in preferences and the views
 * shown. Helpers build the activity, read digits and pictures, replay touch gestures through the
 * window and idle the main looper after each action so posted work has run before an assertion.
 * ring() takes an alarm all the way to the ringing screen and is shared by the snooze and stop
 * tests. Some tests set preferences before start() so the activity opens in that state.
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import at.samsung.powersleep.alarm.Alarm;
import at.samsung.powersleep.alarm.AlarmInstance;
import at.samsung.powersleep.alarm.AlarmStateManager;
import at.samsung.powersleep.core.Constants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Kept so tests can drive the lifecycle (pause, stop, destroy, newIntent) of the activity last
     * started; start() replaces both it and a.
     */
    private ActivityController<ClockSetActivity> ctl;
    private ClockSetActivity a;

    private ClockSetActivity start(Intent intent) {
        ctl = Robolectric.buildActivity(ClockSetActivity.class, intent).setup();
        return a = ctl.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Hours from clock1 times 60 plus minutes from clock3; for example "07" and "45" give 465, the
     * form the alarm's hour and minutes are compared in.
     */
    private int minuteOfDay() {
        return Integer.parseInt(text(R.id.clock1)) * 60 + Integer.parseInt(text(R.id.clock3));
    }

    /**
     * Idling after the click runs work the click posted to the main looper, such as a poll, before
     * the caller asserts.
     */
    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the run mode from the "boinc_client" preferences, 3 when nothing is stored. The tests
     * expect 2 once an alarm is set or manual computing starts, and 3 once it stops or an alarm is
     * ringing.
     */
    private int runMode() {
        return app.getSharedPreferences("boinc_client", 0).getInt("run_mode", 3);
    }

    /** The picture the background shows (or fades to). */
    private int picture() {
        Drawable d = ((ImageView) v(R.id.background)).getDrawable();
        // While the background fades, layer 1 of the transition is the picture it ends on, so
        // tests see the new picture right away.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        // Gives the drawable resource the bitmap was decoded from, so results compare directly
        // with R.drawable ids.
        return shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId();
    }

    /** A touch gesture through the window, in window coordinates of view, 10 ms per step. */
    private void gesture(View view, float... xy) {
        int[] at = new int[2];
        // Events go to the decor view, so view-relative points are shifted by the view's position
        // in the window.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair becomes DOWN, the last pair UP and any pair between MOVE. Event time
            // is t + 5*i and i steps by 2, so three points get times t, t+10 and t+20.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 5 * i, action, at[0] + xy[i], at[1] + xy[i + 1], 0));
        }
        idle();
    }

    private void fling(View digits, float dy) {
        // Drags from the centre of the digits by dy in two moves; a negative dy moves upward.
        float x = digits.getWidth() / 2f, y = digits.getHeight() / 2f;
        gesture(digits, x, y, x, y + dy / 2, x, y + dy);
    }

    /** Idles until the alarm list's loader has delivered that many alarms and the list shows them. */
    private ExpandableListView alarmList(int alarms) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) v(R.id.advancedAlarmList);
        // Loops at most 1000 times with 5 ms sleeps, about 5 s, because the loader delivers off
        // the main thread. Both the adapter's group count and the laid-out child views must match,
        // and the assertion after the loop fails if time runs out.
        for (int i = 0; i < 1000 && (list.getExpandableListAdapter().getGroupCount() != alarms || list.getChildCount() != alarms); i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(alarms, list.getChildCount());
        return list;
    }

    /** Style and colour of each pass that draws the view's text. */
    private static List<String> textPasses(View view) {
        List<String> passes = new ArrayList<>();
        // A canvas whose drawText records the paint as "STYLE hexcolour", for example "STROKE
        // ff4fa2ea", instead of drawing, so the passes come back in drawing order.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                passes.add(paint.getStyle() + " " + Integer.toHexString(paint.getColor()));
            }
        });
        return passes;
    }

    private String time() {
        return text(R.id.clock1) + ":" + text(R.id.clock3);
    }

    private void allowTone() {
        // ShadowMediaPlayer plays only data sources it has info for, so the default alarm tone is
        // registered with a 1000 ms duration, and the alarm stream gets a volume above zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://at.samsung.powersleep/" + R.raw.default_alarm)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    @Test
    public void arrowsStepHoursAndMinutesWithWraparoundAndCarry() {
        start(null);
        // Clicks until 23 whatever hour the screen opened with, so the wrap test starts from
        // 23:59.
        while (!text(R.id.clock1).equals("23")) {
            click(R.id.polyup1);
        }
        while (!text(R.id.clock3).equals("59")) {
            click(R.id.polyup2);
        }
        assertEquals(R.drawable.background_2330, picture());
        // One minute up from 23:59 wraps the minutes and carries into the hour, giving 00:00 and
        // the midnight picture.
        click(R.id.polyup2);
        assertEquals("00:00", time());
        assertEquals(R.drawable.background_0000, picture());
        // One minute down borrows back across midnight to 23:59.
        click(R.id.polydown2);
        assertEquals("23:59", time());
        // The hour arrow wraps on its own, 23 to 00 and back, without touching the minutes.
        click(R.id.polyup1);
        assertEquals("00", text(R.id.clock1));
        click(R.id.polydown1);
        assertEquals("23", text(R.id.clock1));
    }

    @Test
    public void flingsOnTheDigitsCountUpAndDownUntilAnAlarmIsSet() {
        start(null);
        int before = minuteOfDay();
        // An upward fling on the minutes adds one; the modulo covers 23:59 turning into 00:00.
        fling(v(R.id.clock3), -60);
        assertEquals((before + 1) % 1440, minuteOfDay());
        fling(v(R.id.clock1), 60);
        // A downward fling on the hours takes off 60 minutes; for example before = 600 gives 601,
        // then (601 + 1440 - 60) % 1440 = 541, 09:01.
        assertEquals((before + 1 + 1440 - 60) % 1440, minuteOfDay());
        click(R.id.buttonSetAlarm);
        int set = minuteOfDay();
        // Once the alarm is set the digits are locked, so the fling changes nothing.
        fling(v(R.id.clock1), -60);
        assertEquals(set, minuteOfDay());
    }

    @Test
    public void draggingAlongTheDialSetsDigitsAndPicture() {
        start(null);
        boolean pm = Integer.parseInt(text(R.id.clock1)) >= 12;
        View dial = v(R.id.circle2);
        float[] xy = new float[8];
        for (int i = 0; i < 4; i++) { // down at 4:00, along the ring to just past 4:30, up
            // The angle counts twelfths of a turn clockwise from 12 o'clock. Points 0 to 3 sit at
            // 4.0, 4.25, 4.5 and 4.5 hours, each 20 seconds later still so the end lands inside
            // the 4:30 minute. The dial covers 12 hours, so the result keeps the half of the day
            // the screen opened in.
            double angle = 2 * Math.PI * (4 + Math.min(i, 2) * 0.25 + 20 / 3600.0) / 12;
            xy[2 * i] = dial.getWidth() / 2f + (float) (Constants.MAIN_CIRCLE_RADIUS * Math.sin(angle));
            // Screen y grows downward, hence the minus before the cosine.
            xy[2 * i + 1] = dial.getHeight() / 2f - (float) (Constants.MAIN_CIRCLE_RADIUS * Math.cos(angle));
        }
        gesture(dial, xy);
        assertEquals(pm ? "16:30" : "04:30", time());
        assertEquals(pm ? R.drawable.background_1630 : R.drawable.background_0430, picture());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setStoresAOneShotAlarmAtTheShownTimeAndLocksTheSetter() {
        start(null);
        assertEquals(View.VISIBLE, v(R.id.startInfo1).getVisibility());
        click(R.id.polyup1);
        int shown = minuteOfDay();
        click(R.id.buttonSetAlarm);
        List<Alarm> alarms = Alarm.getAlarms(cr, null);
        assertEquals(1, alarms.size());
        Alarm alarm = alarms.get(0);
        // Set stores one enabled alarm that repeats on no day and is to be deleted after use.
        assertTrue(alarm.enabled && alarm.deleteAfterUse && !alarm.daysOfWeek.isRepeating());
        assertEquals(shown, alarm.hour * 60 + alarm.minutes);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, shown / 60);
        at.set(Calendar.MINUTE, shown % 60);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The expected trigger is the shown minute today, moved to tomorrow if that moment is not
        // after now; for example, moving the hour from 23 to 00 always lands tomorrow.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(at.getTimeInMillis(), alarmManager().getNextScheduledAlarm().triggerAtTime);
        assertEquals(1, AlarmInstance.getInstances(cr, null).size());
        assertEquals(View.VISIBLE, v(R.id.remainTime).getVisibility());
        assertTrue(text(R.id.remainTime).startsWith(a.getString(R.string.info_remainingtime)));
        assertEquals(a.getString(R.string.alarm_stop), text(R.id.buttonSetAlarm));
        assertEquals(View.INVISIBLE, v(R.id.polyup1).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.polydown2).getVisibility());
        assertEquals(2, runMode());
        // the digits glow: a blue outline under the white fill, drawn without asking for another draw
        assertEquals(List.of("STROKE ff4fa2ea", "FILL ffffffff"), textPasses(v(R.id.clock1)));
        assertFalse(v(R.id.clock1).isDirty());
    }

    @Test
    public void stopDeletesEveryAlarmAndUnlocksTheSetter() {
        start(null);
        click(R.id.polyup1);
        click(R.id.buttonSetAlarm);
        // The second press hits the same button, which now reads Stop.
        click(R.id.buttonSetAlarm);
        assertTrue(Alarm.getAlarms(cr, null).isEmpty());
        assertTrue(AlarmInstance.getInstances(cr, null).isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals(a.getString(R.string.alarm_set), text(R.id.buttonSetAlarm));
        assertEquals(View.VISIBLE, v(R.id.polyup1).getVisibility());
        assertEquals(3, runMode());
        // the start texts take turns until the screen is gone, and not after
        assertEquals(View.VISIBLE, v(R.id.startInfo1).getVisibility());
        ctl.pause().stop().destroy();
        // Runs every task posted for the next 11 seconds, so start texts that keep taking turns
        // would be caught still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, v(R.id.startInfo1).getVisibility());
        assertEquals(View.GONE, v(R.id.startInfo2).getVisibility());
    }

    /** Sets an alarm an hour ahead, lets it go off and shows the screen it opens. */
    private Ringtone ring() throws Exception {
        allowTone();
        // Vibration is switched on and the snooze length is set to "1"; the snooze test relies on
        // that one minute.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefVibrate", true).putString("prefSnooze", "1").commit();
        start(null);
        click(R.id.polyup1);
        click(R.id.buttonSetAlarm);
        // Sends the scheduled PendingIntent as AlarmManager would; the activity this starts
        // carries the fired instance's id in its data.
        alarmManager().getNextScheduledAlarm().operation.send();
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockSetActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(AlarmInstance.FIRED_STATE, AlarmInstance.getInstance(cr, AlarmInstance.getId(shown.getData())).mAlarmState);
        // Hands the firing intent to the activity already running, the way a screen that stays
        // open receives it.
        ctl.newIntent(shown);
        idle();
        assertEquals(View.VISIBLE, v(R.id.buttonSnooze).getVisibility());
        assertEquals(a.getString(R.string.alarm_stop), text(R.id.buttonSetAlarm));
        // Reads AlarmStateManager's private static sRingtone by reflection to check that it is
        // playing.
        Field f = AlarmStateManager.class.getDeclaredField("sRingtone");
        f.setAccessible(true);
        Ringtone tone = (Ringtone) f.get(null);
        assertTrue(tone.isPlaying());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[0]);
        assertEquals(3, runMode());
        return tone;
    }

    private static long inOneMinute() {
        // The start of the next minute; for example 10:15:42.300 gives 10:16:00.000.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.MINUTE, 1);
        return at.getTimeInMillis();
    }

    @Test
    public void ringingAlarmSnoozesForThePreferredMinutes() throws Exception {
        Ringtone tone = ring();
        long from = inOneMinute();
        click(R.id.buttonSnooze);
        long until = inOneMinute();
        assertFalse(tone.isPlaying());
        AlarmInstance snoozed = AlarmInstance.getInstances(cr, null).get(0);
        assertEquals(AlarmInstance.SNOOZE_STATE, snoozed.mAlarmState);
        long at = snoozed.getAlarmTime().getTimeInMillis();
        // The snooze time is taken from the clock at the click, which may be either side of a
        // minute boundary, so the starts of the next minute read just before and just after the
        // click are both accepted.
        assertTrue(at == from || at == until);
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertEquals(at, alarmManager().getNextScheduledAlarm().triggerAtTime);
        assertEquals(View.INVISIBLE, v(R.id.buttonSnooze).getVisibility());
        assertEquals(2, runMode());
    }

    @Test
    public void ringingAlarmStopsAndShowsTheResult() throws Exception {
        Ringtone tone = ring();
        click(R.id.buttonSetAlarm);
        assertFalse(tone.isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
        assertTrue(AlarmInstance.getInstances(cr, null).isEmpty());
        assertTrue(Alarm.getAlarms(cr, null).isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, v(R.id.resultbox).getVisibility());
        assertEquals(a.getString(R.string.alarm_set), text(R.id.buttonSetAlarm));
        assertEquals(3, runMode());
    }

    @Test
    public void reopenedScreenShowsTheSetAlarmOrTheRingingOne() throws Exception {
        allowTone();
        start(null);
        click(R.id.polyup1);
        String time = time();
        click(R.id.buttonSetAlarm);
        // A new activity has to rebuild the set alarm from stored state, since nothing is kept in
        // the destroyed one.
        ctl.pause().stop().destroy();
        start(null);
        assertEquals(time, time());
        assertEquals(a.getString(R.string.alarm_stop), text(R.id.buttonSetAlarm));
        assertEquals(View.VISIBLE, v(R.id.remainTime).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.polyup1).getVisibility());
        // The alarm fires while a destroyed activity is the last one shown, so the screen opened
        // next must show the ringing state itself.
        alarmManager().getNextScheduledAlarm().operation.send();
        idle();
        ctl.pause().stop().destroy();
        start(null);
        assertEquals(View.VISIBLE, v(R.id.buttonSnooze).getVisibility());
        assertEquals(time, time());
    }

    @Test
    public void leftMenuOpensByDragAndSwitchesManualComputing() {
        start(null);
        View root = a.getWindow().getDecorView();
        // A rightward drag from near the left edge at y = 440 opens the left menu.
        gesture(root, 20, 440, 100, 440, 180, 440, 260, 440);
        View button = v(R.id.manualStartingCalcStart);
        View menu = (View) button.getParent();
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(R.id.manualStartingCalcStart);
        assertEquals(a.getString(R.string.manual_calculation_stop_button), text(R.id.manualStartingCalcStart));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("manualCalculation", false));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.calcStatusView).getVisibility());
        assertEquals(2, runMode());
        // With the menu open, the Wi-Fi warning and the mobile message each open their system
        // settings screen.
        menu.findViewById(R.id.wifiWarning).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        menu.findViewById(R.id.mobileMessage).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(R.id.manualStartingCalcStart);
        assertEquals(a.getString(R.string.manual_calculation_start_button), text(R.id.manualStartingCalcStart));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("manualCalculation", true));
        assertEquals(View.GONE, menu.findViewById(R.id.calcStatusView).getVisibility());
        assertEquals(3, runMode());
    }

    @Test
    public void advancedAlarmsActivateAndAddTheShownTime() throws Exception {
        start(null);
        // A leftward drag from x = 300 opens the panel holding the advanced alarm switch.
        gesture(a.getWindow().getDecorView(), 300, 440, 220, 440, 140, 440, 60, 440);
        assertEquals(View.VISIBLE, ((View) v(R.id.advancedAlarmActivateView).getParent()).getVisibility());
        ((ViewGroup) v(R.id.advancedAlarmActivateView)).getChildAt(1).performClick();
        assertEquals(View.GONE, v(R.id.advancedAlarmActivateView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.advancedAlarmListLayout).getVisibility());
        assertEquals(a.getString(R.string.alarm_add), text(R.id.buttonSetAlarm));
        int shown = minuteOfDay();
        String time = time();
        click(R.id.buttonSetAlarm);
        ExpandableListView list = alarmList(1);
        assertEquals(time, ((TextView) list.getChildAt(0).findViewById(R.id.alarmTime)).getText().toString());
        Alarm alarm = Alarm.getAlarms(cr, null).get(0);
        assertTrue(alarm.enabled && !alarm.deleteAfterUse);
        assertEquals(shown, alarm.hour * 60 + alarm.minutes);
        // the shown minute has begun, so its instance is tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Only the day of the month is compared, which is enough to tell today from tomorrow.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), AlarmInstance.getInstances(cr, null).get(0).mDay);
        assertEquals(a.getString(R.string.alarm_add), text(R.id.buttonSetAlarm));
    }

    /**
     * Ordered Monday first, so an index equals the DaysOfWeek bit for that day.
     */
    private static final int[] DAYS = { R.id.alarmDayMonday, R.id.alarmDayTuesday, R.id.alarmDayWednesday,
            R.id.alarmDayThursday, R.id.alarmDayFriday, R.id.alarmDaySaturday, R.id.alarmDaySunday };

    @Test
    public void alarmRowsSwitchOffAndOnRepeatOnADayAndDelete() throws Exception {
        // Set before start so the screen opens with advanced alarms on and Set adds an alarm to
        // the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("advancedAlarmActivated", true).commit();
        start(null);
        click(R.id.buttonSetAlarm);
        ExpandableListView list = alarmList(1);
        CompoundButton onOff = (CompoundButton) list.getChildAt(0).findViewById(R.id.alarmOnOff);
        // Switching off disables the alarm and removes its instance; switching on makes a new
        // instance, read below.
        onOff.performClick();
        assertTrue(AlarmInstance.getInstances(cr, null).isEmpty());
        assertFalse(Alarm.getAlarms(cr, null).get(0).enabled);
        onOff.performClick();
        Calendar day = AlarmInstance.getInstances(cr, null).get(0).getAlarmTime();
        // Clicking the group expands it, so its detail row becomes child 1 of the list.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        day.add(Calendar.DAY_OF_YEAR, 2);
        // Takes the weekday two days after the instance with the same mapping as DaysOfWeek:
        // Calendar's Sunday, 1, gives (1+5)%7 = 6 and Monday, 2, gives 0.
        int bit = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        list.getChildAt(1).findViewById(DAYS[bit]).performClick();
        assertEquals(1 << bit, Alarm.getAlarms(cr, null).get(0).daysOfWeek.getBitSet());
        // With only that day set, the instance moves to exactly two days later at the same time.
        assertEquals(day.getTimeInMillis(), AlarmInstance.getInstances(cr, null).get(0).getAlarmTime().getTimeInMillis());
        list.getChildAt(1).findViewById(R.id.alarmDelete).performClick();
        // Waits until the list has emptied before the database is checked.
        alarmList(0);
        assertTrue(Alarm.getAlarms(cr, null).isEmpty());
        assertTrue(AlarmInstance.getInstances(cr, null).isEmpty());
    }

    @Test
    public void shareButtonsOfferTheAppWhenItIsMissing() throws Exception {
        start(null);
        // Makes startActivity fail for intents no installed activity handles, so each share button
        // finds its app missing and shows its dialog.
        shadowOf(app).checkActivities(true);
        int[][] cases = { { R.id.facebook, R.string.no_facebook_content }, { R.id.twitter, R.string.no_twitter_content },
                { R.id.googleplus, R.string.no_googleplus_content } };
        for (int[] c : cases) {
            click(c[0]);
            assertEquals(a.getString(c[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Compose");
        // Registers the compose activity the share button targets, with an ACTION_SEND text/plain
        // filter so the intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        // Clears the recorded dialogs so the null check proves the share started without a new
        // dialog.
        ShadowAlertDialog.reset();
        click(R.id.twitter);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushMessageIsShownOnceInADialog() {
        Bundle push = new Bundle();
        // The message rides in a bundle under "nous.gcm.bundle" in the intent that starts the
        // screen.
        push.putString("nous.gcm.notification.message", "Thanks for computing");
        start(new Intent(app, ClockSetActivity.class).putExtra("nous.gcm.bundle", push));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Thanks for computing", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // After pause and resume the latest dialog is still the dismissed one, so the message is
        // not shown a second time.
        ctl.pause().resume();
        idle();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
