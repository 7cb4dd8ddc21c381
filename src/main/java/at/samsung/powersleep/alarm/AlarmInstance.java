package at.samsung.powersleep.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One occurrence of an {@link Alarm}: the date and time it goes off and how far it got. A state
 * below 4 means waiting, 4 snoozed and 5 fired.
 */
public final class AlarmInstance {

    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY
            + "/instances");

    public static final int WAITING_STATE = 0;

    public static final int SNOOZE_STATE = 4;

    public static final int FIRED_STATE = 5;

    static final String ID = "_id";
    static final String YEAR = "year";
    static final String MONTH = "month";
    static final String DAY = "day";
    static final String HOUR = "hour";
    static final String MINUTES = "minutes";
    static final String ALARM_ID = "alarm_id";
    static final String ALARM_STATE = "alarm_state";

    /**
     * The order of these columns is the order the cursor constructor reads them in.
     */
    private static final String[] QUERY_COLUMNS = {
            ID, YEAR, MONTH, DAY, HOUR, MINUTES, ALARM_ID, ALARM_STATE
    };

    public long mId = -1;

    public int mYear;

    /**
     * As in {@link Calendar#MONTH}: 0 is January.
     */
    public int mMonth;

    public int mDay;

    public int mHour;

    public int mMinute;

    public long mAlarmId;

    public int mAlarmState;

    /**
     * A waiting instance of the given alarm at the given time.
     */
    public AlarmInstance(Calendar time, long alarmId) {
        setAlarmTime(time);
        mAlarmId = alarmId;
        mAlarmState = WAITING_STATE;
    }

    private AlarmInstance(Cursor c) {
        mId = c.getLong(0);
        mYear = c.getInt(1);
        mMonth = c.getInt(2);
        mDay = c.getInt(3);
        mHour = c.getInt(4);
        mMinute = c.getInt(5);
        mAlarmId = c.getLong(6);
        mAlarmState = c.getInt(7);
    }

    /**
     * @return the moment it goes off, seconds and milliseconds zero
     */
    public Calendar getAlarmTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
        return c;
    }

    /**
     * Takes date, hour and minute of the given time; seconds are dropped.
     */
    public void setAlarmTime(Calendar time) {
        mYear = time.get(Calendar.YEAR);
        mMonth = time.get(Calendar.MONTH);
        mDay = time.get(Calendar.DAY_OF_MONTH);
        mHour = time.get(Calendar.HOUR_OF_DAY);
        mMinute = time.get(Calendar.MINUTE);
    }

    private static ContentValues createContentValues(AlarmInstance instance) {
        ContentValues values = new ContentValues();
        values.put(YEAR, instance.mYear);
        values.put(MONTH, instance.mMonth);
        values.put(DAY, instance.mDay);
        values.put(HOUR, instance.mHour);
        values.put(MINUTES, instance.mMinute);
        values.put(ALARM_ID, instance.mAlarmId);
        values.put(ALARM_STATE, instance.mAlarmState);
        return values;
    }

    /**
     * @return the id at the end of an instance's content URI
     */
    public static long getId(Uri contentUri) {
        return ContentUris.parseId(contentUri);
    }

    public static Uri getContentUri(long instanceId) {
        return ContentUris.withAppendedId(CONTENT_URI, instanceId);
    }

    /**
     * @return the instance, or null if there is none with this id
     */
    public static AlarmInstance getInstance(ContentResolver cr, long instanceId) {
        List<AlarmInstance> instances = query(cr, getContentUri(instanceId), null);
        return instances.isEmpty() ? null : instances.get(0);
    }

    /**
     * @param selection a where clause over the instance columns, e.g. "alarm_state<4", or null for
     *            all instances
     * @return the matching instances, an empty list if there are none
     */
    public static List<AlarmInstance> getInstances(ContentResolver cr, String selection,
            String... selectionArgs) {
        return query(cr, CONTENT_URI, selection, selectionArgs);
    }

    private static List<AlarmInstance> query(ContentResolver cr, Uri uri, String selection,
            String... selectionArgs) {
        List<AlarmInstance> result = new ArrayList<AlarmInstance>();
        Cursor cursor = cr.query(uri, QUERY_COLUMNS, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                result.add(new AlarmInstance(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Stores a new instance.
     *
     * @return the same instance, now carrying its id
     */
    public static AlarmInstance addInstance(ContentResolver cr, AlarmInstance instance) {
        instance.mId = ContentUris.parseId(cr.insert(CONTENT_URI, createContentValues(instance)));
        return instance;
    }

    public static void updateInstance(ContentResolver cr, AlarmInstance instance) {
        cr.update(getContentUri(instance.mId), createContentValues(instance), null, null);
    }

    public static void deleteInstance(ContentResolver cr, long instanceId) {
        cr.delete(getContentUri(instanceId), null, null);
    }

    @Override
    public String toString() {
        return "AlarmInstance{id=" + mId + ", alarmId=" + mAlarmId + ", " + mYear + "-"
                + (mMonth + 1) + "-" + mDay + " " + mHour + ":" + mMinute + ", state="
                + mAlarmState + "}";
    }
}
