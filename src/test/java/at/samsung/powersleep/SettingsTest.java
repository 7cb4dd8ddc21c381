/*
 * Drives the settings screen under Robolectric the way a user does: each test opens
 * SettingsActivity, finds list rows by preference key or title, taps them and then checks
 * summaries, stored preferences, started screens, alarm records and media playback. Before each
 * test the two bundled tones are registered with the media player shadow, and every player created
 * afterwards is recorded so playing() can count live previews. Each tap and dialog button is
 * followed by idle(), so queued main-looper work has run before assertions read state.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import at.samsung.powersleep.alarm.Alarm;
import at.samsung.powersleep.alarm.AlarmAdapter;
import at.samsung.powersleep.alarm.AlarmInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final String defaultTone = tone(R.raw.default_alarm);
    private final String clickTone = tone(R.raw.click_sound);
    /**
     * Filled by the create listener set in registerTones with every MediaPlayer made during a
     * test; playing() scans it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private String tone(int raw) {
        return "android.resource://" + app.getPackageName() + "/" + raw;
    }

    @Before
    public void registerTones() {
        for (String uri : new String[] {defaultTone, clickTone}) {
            // The shadow player cannot prepare a URI that has no registered media info, so each
            // tone gets a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView open() {
        // setup() takes the activity through create, start and resume; idling afterwards runs any
        // main-looper tasks queued during startup before the list is read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings.getListView();
    }

    /** Position of the list row whose preference has this key or title. */
    private static int row(ListView list, String keyOrTitle) {
        // Rows are scanned in adapter order and the first match wins; String.valueOf turns a null
        // title into "null" rather than throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                return i;
            }
        }
        throw new AssertionError("no row " + keyOrTitle);
    }

    /** Taps the row as the user does; returns its preference. */
    private static Preference click(ListView list, String keyOrTitle) {
        int i = row(list, keyOrTitle);
        ListAdapter adapter = list.getAdapter();
        // performItemClick with a freshly built row view, the position and its id fires the list's
        // item-click listener as a real tap would.
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        idle();
        // The preference is read back from the same adapter position, so callers can inspect its
        // summary or checked state after the tap.
        return (Preference) adapter.getItem(i);
    }

    private int playing() {
        int n = 0;
        for (MediaPlayer player : players) {
            // Example: after one picker row is tapped exactly one preview is running, so this
            // returns 1; after Cancel or OK it returns 0.
            n += player.isPlaying() ? 1 : 0;
        }
        return n;
    }

    @Test // every preference is listed; About, Terms and Feedback rows open their screens
    public void listShowsPreferencesAndInfoEntriesOpenTheirScreens() {
        ListView list = open();
        for (String key : new String[] {"prefSnooze", "prefRingTone", "prefVibrate",
                "advancedAlarmActivated", "prefData", "prefPush"}) {
            // row throws AssertionError when a key is absent, so this loop alone checks that all
            // six preferences are listed.
            row(list, key);
        }
        String[] titles = {app.getString(R.string.pref_about_title),
                app.getString(R.string.pref_terms_title), app.getString(R.string.pref_feedback_title)};
        Class<?>[] screens = {AboutActivity.class, TermsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < titles.length; i++) {
            click(list, titles[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click opened; titles[i] pairs with screens[i].
            assertEquals(screens[i].getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test // singular/plural summary both at start (stored value) and on a new choice
    public void snoozeSummaryFollowsChosenLength() {
        ListView list = open();
        Preference snooze = click(list, "prefSnooze");
        // With nothing chosen yet, the summary shows the 5-minute value with the plural unit.
        assertEquals("5 " + app.getString(R.string.info_minutes), snooze.getSummary().toString());
        // Item 0 is the 1-minute choice; it is stored as the string "1" and shown with the
        // singular unit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("1 " + app.getString(R.string.info_minute), snooze.getSummary().toString());
        assertEquals("1", prefs.getString("prefSnooze", null));
        // A fresh activity must build the summary from the stored "1"; item 2 then gives 10 with
        // the plural unit.
        Preference reopened = click(open(), "prefSnooze");
        assertEquals("1 " + app.getString(R.string.info_minute), reopened.getSummary().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("10 " + app.getString(R.string.info_minutes), reopened.getSummary().toString());
    }

    @Test // switching on keeps alarms; switching off deletes alarms, instances and schedules
    public void switchingAdvancedAlarmsOffDeletesAllAlarms() {
        ListView list = open();
        Alarm first = Alarm.addAlarm(app.getContentResolver(), new Alarm("07", "30"));
        AlarmAdapter.setupAlarmInstance(app, first);
        CheckBoxPreference advanced = (CheckBoxPreference) click(list, "advancedAlarmActivated");
        assertTrue(advanced.isChecked());
        // Switching on leaves the alarm added beforehand in place.
        assertEquals(1, Alarm.getAlarms(app.getContentResolver(), null).size());
        Alarm second = Alarm.addAlarm(app.getContentResolver(), new Alarm("08", "15"));
        AlarmAdapter.setupAlarmInstance(app, second);

        // The second tap unchecks the box; afterwards the alarm table, the instance table and the
        // AlarmManager queue must all be empty, covering both alarms.
        click(list, "advancedAlarmActivated");
        assertFalse(advanced.isChecked());
        assertTrue(Alarm.getAlarms(app.getContentResolver(), null).isEmpty());
        assertTrue(AlarmInstance.getInstances(app.getContentResolver(), null).isEmpty());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test // a picked row plays a preview; Cancel keeps the stored tone, OK stores the pick
    public void alarmSoundPickerPreviewsAndStoresOnOk() {
        // Seeds a one-entry tone list with the click tone selected, so the stored summary differs
        // from the default tone offered at row 0.
        prefs.edit().putString("alarmtoneuris", clickTone).putString("alarmtonenames", "Click")
                .putString("prefRingTone", clickTone).commit();
        ListView list = open();
        Preference sound = click(list, "prefRingTone");
        String stored = sound.getSummary().toString();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(1, playing());
        // Tapping row 0 starts one preview and shows the default tone's name in the summary before
        // anything is stored.
        assertEquals(app.getString(R.string.default_ringtone), sound.getSummary().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel stops the preview, leaves prefRingTone at clickTone and restores the earlier
        // summary.
        assertEquals(0, playing());
        assertEquals(clickTone, prefs.getString("prefRingTone", null));
        assertFalse(stored.equals(app.getString(R.string.default_ringtone)));
        assertEquals(stored, sound.getSummary().toString());

        click(list, "prefRingTone");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, playing());
        // The same pick followed by OK stores the default tone URI and also stops the preview.
        assertEquals(defaultTone, prefs.getString("prefRingTone", null));

        // a stored tone that is no longer listed checks no row, and OK alone keeps it
        prefs.edit().remove("alarmtoneuris").remove("alarmtonenames").putString("prefRingTone", clickTone).commit();
        click(open(), "prefRingTone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Without the stored lists no row is picked, and OK leaves the stored URI unchanged.
        assertEquals(clickTone, prefs.getString("prefRingTone", null));
    }
}
