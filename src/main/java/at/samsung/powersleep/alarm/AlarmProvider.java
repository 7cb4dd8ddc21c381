/*
 * Maps content URIs onto two SQLite tables through a UriMatcher. getTable picks the table from the
 * match, and getSelection with getSelectionArgs narrow a row URI to its id. query, update and
 * delete all pass through these helpers, so with a row URI, a caller's selection only further
 * limits that one row. insert appends the new id to the URI it was given and returns the result.
 * After each write, observers of the matching URI are notified.
 */
package at.samsung.powersleep.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores alarms and alarm instances in SQLite. content://at.samsung.powersleep/alarms and
 * /instances address a table, a trailing /id one row. Ids are never reused, so a deleted row
 * stays gone. Every change notifies the URI it was made on, and query cursors watch theirs.
 */
public class AlarmProvider extends ContentProvider {

    public static final String AUTHORITY = "at.samsung.powersleep";

    private static final String ALARMS_TABLE = "alarms";

    private static final String INSTANCES_TABLE = "instances";

    private static final int ALARMS = 1;

    private static final int ALARMS_ID = 2;

    private static final int INSTANCES = 3;

    private static final int INSTANCES_ID = 4;

    /**
     * NO_MATCH is what match returns for any URI not added below; getTable turns that into an
     * IllegalArgumentException, and isRow into false.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, ALARMS_TABLE, ALARMS);
        // The # wildcard matches only a numeric segment, so /alarms/abc is not a row URI and fails
        // in getTable.
        sURIMatcher.addURI(AUTHORITY, ALARMS_TABLE + "/#", ALARMS_ID);
        sURIMatcher.addURI(AUTHORITY, INSTANCES_TABLE, INSTANCES);
        sURIMatcher.addURI(AUTHORITY, INSTANCES_TABLE + "/#", INSTANCES_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Creates both tables the first time alarms.db is opened; the column names are the constants
     * of Alarm and AlarmInstance, which their QUERY_COLUMNS projections ask for by name.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version here would leave existing
            // tables unchanged.
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Flags are stored as INTEGER 0 or 1 and the weekdays as one integer bit set, as Alarm
            // writes them.
            db.execSQL("CREATE TABLE " + ALARMS_TABLE + " (" + Alarm.ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Alarm.HOUR + " INTEGER NOT NULL, "
                    + Alarm.MINUTES + " INTEGER NOT NULL, " + Alarm.DAYS_OF_WEEK
                    + " INTEGER NOT NULL, " + Alarm.ENABLED + " INTEGER NOT NULL, "
                    + Alarm.DELETE_AFTER_USE + " INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + INSTANCES_TABLE + " (" + AlarmInstance.ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AlarmInstance.YEAR
                    + " INTEGER NOT NULL, " + AlarmInstance.MONTH + " INTEGER NOT NULL, "
                    + AlarmInstance.DAY + " INTEGER NOT NULL, " + AlarmInstance.HOUR
                    + " INTEGER NOT NULL, " + AlarmInstance.MINUTES + " INTEGER NOT NULL, "
                    + AlarmInstance.ALARM_ID + " INTEGER NOT NULL, " + AlarmInstance.ALARM_STATE
                    + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is opened by the first getReadableDatabase
        // or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * @throws IllegalArgumentException for a URI of neither table
     */
    private static String getTable(Uri uri) {
        switch (sURIMatcher.match(uri)) {
        case ALARMS:
        case ALARMS_ID:
            return ALARMS_TABLE;
        case INSTANCES:
        case INSTANCES_ID:
            return INSTANCES_TABLE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isRow(Uri uri) {
        int match = sURIMatcher.match(uri);
        return match == ALARMS_ID || match == INSTANCES_ID;
    }

    /**
     * For a row URI, adds the row's id to the selection.
     */
    private static String getSelection(Uri uri, String selection) {
        // Example: /alarms/7 with selection enabled=1 gives (enabled=1) AND (_id=?); with a null
        // selection it is just _id=?.
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        // The id goes after the caller's arguments, matching the _id=? placed last in the
        // selection: /alarms/7 with args {"1"} gives {"1", "7"}.
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] { uri.getLastPathSegment() }) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(getTable(uri), projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null,
                sortOrder);
        // A CursorLoader on this URI reloads when a change is notified on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Example: /instances/3 gives vnd.android.cursor.item/instances, and /alarms gives
        // vnd.android.cursor.dir/alarms.
        return (isRow(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // Callers insert on /alarms or /instances and get back, for instance, /alarms/12, which
        // Alarm.addAlarm and AlarmInstance.addInstance parse into the id.
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(getTable(uri), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(getTable(uri),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
