package at.samsung.powersleep.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An alarm as the user set it: a time of day, the weekdays it repeats on, and whether it is on.
 * Its single pending occurrence is an {@link AlarmInstance}.
 */
public final class Alarm {

    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY
            + "/alarms");

    static final String ID = "_id";
    static final String HOUR = "hour";
    static final String MINUTES = "minutes";
    static final String DAYS_OF_WEEK = "daysofweek";
    static final String ENABLED = "enabled";
    static final String DELETE_AFTER_USE = "delete_after_use";

    /**
     * The order of these columns is the order the cursor constructor reads them in.
     */
    private static final String[] QUERY_COLUMNS = {
            ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, DELETE_AFTER_USE
    };

    private static final String SORT_ORDER = HOUR + ", " + MINUTES + ", " + ID;

    public long id = -1;

    public boolean enabled;

    public int hour;

    public int minutes;

    public DaysOfWeek daysOfWeek = new DaysOfWeek(0);

    public boolean deleteAfterUse;

    /**
     * An alarm at the time of day of the given moment.
     */
    public Alarm(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
    }

    /**
     * An alarm at the given time of day, e.g. "07" and "30".
     */
    public Alarm(String hours, String minutes) {
        this.hour = Integer.parseInt(hours);
        this.minutes = Integer.parseInt(minutes);
    }

    /**
     * Reads the current row of a cursor over {@link #QUERY_COLUMNS}.
     */
    Alarm(Cursor c) {
        id = c.getLong(0);
        hour = c.getInt(1);
        minutes = c.getInt(2);
        daysOfWeek = new DaysOfWeek(c.getInt(3));
        enabled = c.getInt(4) == 1;
        deleteAfterUse = c.getInt(5) == 1;
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(HOUR, alarm.hour);
        values.put(MINUTES, alarm.minutes);
        values.put(DAYS_OF_WEEK, alarm.daysOfWeek.getBitSet());
        values.put(ENABLED, alarm.enabled ? 1 : 0);
        values.put(DELETE_AFTER_USE, alarm.deleteAfterUse ? 1 : 0);
        return values;
    }

    /**
     * Loads all alarms, ordered by time of day.
     */
    public static CursorLoader getAlarmsCursorLoader(Context context) {
        return new CursorLoader(context, CONTENT_URI, QUERY_COLUMNS, null, null, SORT_ORDER);
    }

    /**
     * @return the alarm, or null if there is none with this id
     */
    public static Alarm getAlarm(ContentResolver cr, long id) {
        List<Alarm> alarms = query(cr, ContentUris.withAppendedId(CONTENT_URI, id), null);
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    /**
     * @param selection a where clause over the alarm columns, or null for all alarms
     * @return the matching alarms ordered by time of day, an empty list if there are none
     */
    public static List<Alarm> getAlarms(ContentResolver cr, String selection,
            String... selectionArgs) {
        return query(cr, CONTENT_URI, selection, selectionArgs);
    }

    private static List<Alarm> query(ContentResolver cr, Uri uri, String selection,
            String... selectionArgs) {
        List<Alarm> result = new ArrayList<Alarm>();
        Cursor cursor = cr.query(uri, QUERY_COLUMNS, selection, selectionArgs, SORT_ORDER);
        try {
            while (cursor.moveToNext()) {
                result.add(new Alarm(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Stores a new alarm.
     *
     * @return the same alarm, now carrying its id
     */
    public static Alarm addAlarm(ContentResolver cr, Alarm alarm) {
        Uri uri = cr.insert(CONTENT_URI, createContentValues(alarm));
        alarm.id = ContentUris.parseId(uri);
        return alarm;
    }

    public static void updateAlarm(ContentResolver cr, Alarm alarm) {
        cr.update(ContentUris.withAppendedId(CONTENT_URI, alarm.id), createContentValues(alarm),
                null, null);
    }

    /**
     * Deletes the alarm row only; its instances are removed with
     * {@link AlarmStateManager#deleteAllInstances}.
     */
    public static void deleteAlarm(ContentResolver cr, long id) {
        cr.delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }
}
