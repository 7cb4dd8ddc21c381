/*
 * Checks the launcher entry: the package's launch intent must resolve to the splash screen. After
 * its delay, the splash starts the info screen or the clock screen depending on the stored
 * "acceptterms" flag, and it starts nothing if back is pressed first. afterSplash holds the delay
 * to more than two and at most three seconds of fake main-looper time.
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SplashActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must name SplashActivity, and the splash is then built with that
        // same intent.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    private Intent afterSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // peek leaves the queue untouched, so an early start would fail here rather than be
        // consumed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensInfoUntilTermsAreAccepted() {
        launch();
        assertEquals(InfoActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void splashOpensClockOnceTermsAreAccepted() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("acceptterms", true).commit();
        launch();
        Intent next = afterSplash();
        assertEquals(ClockSetActivity.class.getName(), next.getComponent().getClassName());
        // The clock screen is built from the intent the splash actually sent.
        ClockSetActivity clock = Robolectric.buildActivity(ClockSetActivity.class, next).setup().get();
        assertEquals(clock.getString(R.string.alarm_set), ((android.widget.Button) clock.findViewById(R.id.buttonSetAlarm)).getText().toString());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        launch().get().onBackPressed();
        // Three seconds covers the whole splash delay, so an empty queue shows that the back press
        // cancelled the hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
