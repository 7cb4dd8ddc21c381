/*
 * Checks that launching the app's launcher activity reads the device ringtones from a media
 * content provider and stores their URIs and titles in default shared preferences as two
 * comma-joined lists, in cursor order. Media answers queries on the internal audio table with two
 * fixed rows, and the test registers each row's URI with the media player shadow before starting
 * the splash screen. The lists may be written after setup() returns, so the test polls for them.
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashRingtonesTest {

    /**
     * IDS and TITLES are parallel: row i has id IDS[i] and title TITLES[i]; the expected string
     * lists 7 before 3, following cursor order rather than numeric order.
     */
    static final long[] IDS = {7, 3};
    static final String[] TITLES = {"Argon", "Bell"};
    static final String BASE = "content://media/internal/audio/media";

    /**
     * Stand-in media store holding two internal ringtones. On SDK 35 RingtoneManager lists
     * content://media/{internal,external}/audio/media and Ringtone.getTitle reads .../media/ID.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            // Columns are whatever projection the caller asked for.
            MatrixCursor c = new MatrixCursor(proj);
            if (!uri.toString().startsWith(BASE)) return c; // external storage holds none
            // A single-item URI such as .../audio/media/3 has four path segments (internal, audio,
            // media, 3), so one becomes "3" and only Bell is returned; the table URI has three and
            // returns both rows.
            String one = uri.getPathSegments().size() == 4 ? uri.getLastPathSegment() : null;
            for (int i = 0; i < IDS.length; i++) {
                if (one != null && !one.equals(String.valueOf(IDS[i]))) continue;
                Object[] row = new Object[proj.length];
                for (int j = 0; j < proj.length; j++) {
                    // _id gets the row's id, any column whose name starts with "title" gets its
                    // title, and every other column is null.
                    row[j] = proj[j].equals("_id") ? IDS[i] : proj[j].startsWith("title") ? TITLES[i] : null;
                }
                c.addRow(row);
            }
            return c;
        }
        /**
         * Type lookups and all writes do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashStoresTheDeviceRingtones() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        for (long id : IDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(BASE + "/" + id)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Confirms SplashActivity is the manifest's launcher entry, then starts it with that same
        // intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Waits at most 500 × 10 ms, about five seconds, for the names key before checking both
        // lists.
        for (int i = 0; i < 500 && !prefs.contains("alarmtonenames"); i++) Thread.sleep(10);
        assertEquals(BASE + "/7," + BASE + "/3", prefs.getString("alarmtoneuris", null));
        assertEquals("Argon,Bell", prefs.getString("alarmtonenames", null));
    }
}
