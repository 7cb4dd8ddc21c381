/*
 * Tests the rate-me prompt's day counting with a threshold of 3: a start counts only when the
 * stored last start date differs, the dialog shows on the fourth counted day and then every third
 * day until answered. Helpers fake a new day by overwriting laststartdate, and detect a dialog by
 * whether ShadowDialog's shown list grew. The checker is held in a static singleton, so its
 * instance is cleared before and after every test.
 */
package com.veldatro.android.lib.rateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateMeCheckerTest {

    private static final String PKG = "at.samsung.powersleep";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private RateMeChecker checker;

    @Before
    @After
    public void resetSingleton() {
        ReflectionHelpers.setStaticField(RateMeChecker.class, "mInstance", null);
    }

    private void init(int mode) throws Exception {
        // The last argument is the day threshold N; mode selects which buttons the dialog offers.
        checker = RateMeChecker.init(activity, PKG, "Rate us?", mode, 3);
    }

    /** A start on a day other than the last start day; returns the dialog it showed, or null. */
    private AlertDialog startOnNewDay() {
        // A stored value that is not today's date makes the next start count as a new day.
        activity.getSharedPreferences("nousRateMeCheckerPrefs", 0).edit().putString("laststartdate", "other day").commit();
        return startAgainToday();
    }

    private AlertDialog startAgainToday() {
        int shown = ShadowDialog.getShownDialogs().size();
        checker.showRateMeDialog(activity);
        // Returns the latest alert only when this call showed a new dialog, so a dialog left over
        // from an earlier start is not mistaken for one.
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }

    private void startDaysWithoutDialog(int days) {
        for (int i = 0; i < days; i++) {
            // The message names the failing day.
            assertNull("day " + (i + 1), startOnNewDay());
        }
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs any work the button's handler queued before assertions follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // after N start days the next one asks; Yes opens the store page and ends the asking
    public void askAfterNStartDaysYesOpensStore() throws Exception {
        init(RateMeChecker.MODE_DIALOG_OK_CLOSE);
        startDaysWithoutDialog(3);
        AlertDialog dialog = startOnNewDay();
        assertEquals("Rate us?", shadowOf(dialog).getMessage().toString());
        // In this mode the neutral Later button exists but stays hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());
        // Yes opens the store page for PKG; eight more days, past two more three-day cycles, bring
        // no dialog.
        startDaysWithoutDialog(8);
    }

    @Test // starts on one day count once and ask once; unanswered, it asks again every N days
    public void countsDistinctDaysAndAsksEveryNDays() throws Exception {
        init(RateMeChecker.MODE_DIALOG_OK_CLOSE);
        assertNull(startOnNewDay());
        for (int i = 0; i < 5; i++) {
            assertNull(startAgainToday());
        }
        startDaysWithoutDialog(2);
        assertTrue(startOnNewDay().isShowing());
        assertNull(startAgainToday());
        startDaysWithoutDialog(2);
        // Days 5 and 6 stay silent and day 7 asks again, three days after the unanswered question.
        assertTrue(startOnNewDay().isShowing());
    }

    @Test // No ends the asking for good
    public void noNeverAsksAgain() throws Exception {
        init(RateMeChecker.MODE_DIALOG_OK_CLOSE);
        startDaysWithoutDialog(3);
        AlertDialog dialog = startOnNewDay();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // No starts no activity, and no later day asks again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        startDaysWithoutDialog(8);
    }

    @Test // Later starts the count afresh: the next question comes N+1 start days later
    public void laterRestartsTheCount() throws Exception {
        init(RateMeChecker.MODE_DIALOG_OK_CLOSE_LATER);
        startDaysWithoutDialog(3);
        AlertDialog dialog = startOnNewDay();
        // In this mode Later is the neutral button.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        startDaysWithoutDialog(3);
        assertTrue(startOnNewDay().isShowing());
    }

    @Test
    public void secondInitThrowsAndKeepsFirstInstance() throws Exception {
        init(RateMeChecker.MODE_DIALOG_OK_CLOSE);
        try {
            init(RateMeChecker.MODE_DIALOG_OK_CLOSE_LATER);
            fail();
        } catch (AlreadyInitializedException expected) {
            // fail() throws AssertionError, which this catch does not take; the rejected second
            // init leaves the first instance in place.
            assertSame(checker, RateMeChecker.getInstance());
        }
    }
}
