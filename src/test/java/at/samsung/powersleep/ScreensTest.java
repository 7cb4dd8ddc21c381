/*
 * UI tests for the screens outside computing: info, the intro pager with terms acceptance, the
 * causes pager, about, terms under English and German locales, the feedback mail flow, and the
 * shared title bar. pages() turns a ViewPager to each position and finds the page's fragment by
 * the tag form "android:switcher:<pager id>:<position>", the form the support library's
 * FragmentPagerAdapter uses. Tests can then reach widgets inside each page. Navigation is checked
 * through the next started activity intent and isFinishing().
 */
package at.samsung.powersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs tasks already due without advancing the fake clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started intent; this throws NullPointerException if nothing was started.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Shows each page of the pager in turn; returns the pages' views in order. */
    private static View[] pages(FragmentActivity activity, int count) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(count, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            // Switching without smooth scrolling, then idling, lets the fragment transaction
            // commit so the page has a view before it is looked up.
            pager.setCurrentItem(i, false);
            idle();
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            views[i] = page.getView();
        }
        return views;
    }

    @Test
    public void infoContinueOpensIntroAndFinishes() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.buttoncontinue).performClick();
        assertEquals(IntroActivity.class.getName(), nextStarted());
        assertTrue(info.isFinishing());
    }

    @Test
    public void introShowsPagesThenAcceptingTermsOpensClock() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Seven pages: the first six each carry alarmTimeHoursTextView, and the seventh holds the
        // terms WebView.
        View[] pages = pages(intro, 7);
        for (int i = 0; i < 6; i++) {
            assertNotNull("page" + (i + 1), pages[i].findViewById(R.id.alarmTimeHoursTextView));
        }
        WebView terms = (WebView) pages[6].findViewById(R.id.terms);
        assertEquals("file:///android_asset/termshdpi-en.html", shadowOf(terms).getLastLoadedUrl());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acceptterms", false));
        // On the terms page, the button with id cancel is the one that records acceptance and
        // opens the clock.
        pages[6].findViewById(R.id.cancel).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acceptterms", false));
        assertEquals(ClockSetActivity.class.getName(), nextStarted());
        assertTrue(intro.isFinishing());
    }

    @Test // the German locale gets the German terms page
    @Config(qualifiers = "de")
    public void introTermsAreGermanUnderGermanLocale() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        WebView terms = (WebView) pages(intro, 7)[6].findViewById(R.id.terms);
        assertEquals("file:///android_asset/termshdpi.html", shadowOf(terms).getLastLoadedUrl());
    }

    @Test // English users get the English terms at every density
    @Config(qualifiers = "en-ldpi")
    public void introTermsStayEnglishAtLowDensity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        WebView terms = (WebView) pages(intro, 7)[6].findViewById(R.id.terms);
        assertEquals("file:///android_asset/termshdpi-en.html", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void causesPagerInflatesAllNinePages() {
        CausesActivity causes = Robolectric.buildActivity(CausesActivity.class).setup().get();
        // Nine pages, each of which must contain alarmTimeHoursTextView.
        for (View page : pages(causes, 9)) {
            assertNotNull(page.findViewById(R.id.alarmTimeHoursTextView));
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Power Sleep", ((TextView) about.findViewById(R.id.headline)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutversion)).getText().toString());
    }

    @Test
    public void termsLoadEnglishPage() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("file:///android_asset/termshdpi-en.html",
                shadowOf((WebView) terms.findViewById(R.id.terms)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void termsLoadGermanPageUnderGermanLocale() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("file:///android_asset/termshdpi.html",
                shadowOf((WebView) terms.findViewById(R.id.terms)).getLastLoadedUrl());
    }

    @Test // Send hands the mail to a chooser; on return a dialog confirms and OK closes
    public void feedbackSendsMailThenConfirmsAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Spinner subject = (Spinner) feedback.findViewById(R.id.feedbackspinner);
        // Four subjects; index 2 is chosen so the mail's subject extra must equal that item.
        assertEquals(4, subject.getAdapter().getCount());
        subject.setSelection(2);
        ((EditText) feedback.findViewById(R.id.feedbackcontent)).setText("Great app");
        feedback.findViewById(R.id.feedbackbutton).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult sent =
                shadowOf(feedback).getNextStartedActivityForResult();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; message/rfc822 is the
        // e-mail MIME type.
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent email = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(feedback.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Great app", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(subject.getItemAtPosition(2), email.getStringExtra(Intent.EXTRA_SUBJECT));

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Simulates returning from the chooser with RESULT_OK and no data. The confirmation dialog
        // must appear only then, and the screen stays open until OK is pressed.
        shadowOf(feedback).receiveResult(sent.intent, Activity.RESULT_OK, null);
        idle();
        AlertDialog sentDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(R.string.feedback_sent), shadowOf(sentDialog).getMessage().toString());
        assertFalse(feedback.isFinishing());
        sentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(feedback.isFinishing());
    }

    @Test // each screen's title bar marks its own icon and its icons open the four screens
    public void titleBarSelectsCurrentScreenAndSwitchesScreens() {
        // Registers a 1000 ms duration and no preparation delay for the default_alarm resource
        // URI. A ShadowMediaPlayer given that data source then has known media info instead of
        // failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.default_alarm)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Class<?>[] screens = {ClockSetActivity.class, StatisticsActivity.class, CausesActivity.class,
                SettingsActivity.class, AboutActivity.class, TermsActivity.class, FeedbackActivity.class};
        // Parallel to screens: the four main screens mark their own icon, while About, Terms and
        // Feedback mark icon4 together with Settings.
        int[] selected = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon4, R.id.icon4, R.id.icon4};
        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        Class<?>[] targets = {ClockSetActivity.class, StatisticsActivity.class, CausesActivity.class,
                SettingsActivity.class};
        for (int s = 0; s < screens.length; s++) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[s]).setup().get();
            // Every icon, including the screen's own, must start its target; nextStarted consumes
            // each intent so the next click is checked on its own.
            for (int i = 0; i < icons.length; i++) {
                View icon = screen.findViewById(icons[i]);
                assertEquals(screens[s].getSimpleName() + " icon" + (i + 1), icons[i] == selected[s], icon.isSelected());
                icon.performClick();
                assertEquals(targets[i].getName(), nextStarted());
            }
        }
    }
}
