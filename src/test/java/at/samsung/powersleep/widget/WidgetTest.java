/*
 * Tests the clock home-screen widget through Robolectric's AppWidgetManager shadow: widgets are
 * placed with createWidget and their current views read back with getViewFor. State shows in the
 * widgetactive preference and in which of two layouts is visible: linearLayout1 with the current
 * time, or linearLayout2 with the set alarm. The ProviderUpdates shadow, registered through
 * @Config, makes provider-wide updates reach placed widgets, so the views the tests read reflect
 * each change.
 */
package at.samsung.powersleep.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.R;
import at.samsung.powersleep.alarm.Alarm;
import at.samsung.powersleep.alarm.AlarmAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /** Robolectric leaves updateAppWidget(ComponentName, ...) to the absent service: update every placed widget. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns the ids placed with createWidget for this provider; with
            // none placed, nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private boolean widgetActive() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("widgetactive", false);
    }

    @Test
    public void enablingAndDisablingSetWidgetActive() {
        // Placing the first widget enables the provider, which sets widgetactive to true.
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        assertTrue(widgetActive());
        // The disabled broadcast is addressed to the provider component, and idling delivers it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, ClockWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(widgetActive());
        // an inactive widget ignores alarm changes
        Alarm alarm = new Alarm("7", "30");
        alarm.enabled = true;
        AlarmAdapter.setupAlarmInstance(app, Alarm.addAlarm(app.getContentResolver(), alarm));
        shadowOf(Looper.getMainLooper()).idle();
        // An alarm set after disabling must leave the alarm layout hidden.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void showsTimeThenTheAlarmSetInTheApp() {
        // The time is read before and after placement, so a minute rollover during createWidget
        // still passes; the shown text is the failure message.
        String before = now();
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        String after = now();
        View widget = widgets.getViewFor(id);
        String shown = text(widget, R.id.clock1) + ":" + text(widget, R.id.clock3);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.linearLayout1).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.linearLayout2).getVisibility());

        ClockSetActivity clock = Robolectric.buildActivity(ClockSetActivity.class).setup().get();
        clock.findViewById(R.id.polyup1).performClick(); // alarm one hour from now
        clock.findViewById(R.id.buttonSetAlarm).performClick();
        // Idling delivers the update the set button triggers before the widget view is read again.
        shadowOf(Looper.getMainLooper()).idle();
        widget = widgets.getViewFor(id);
        assertEquals(text(clock, R.id.clock1), text(widget, R.id.clock1effect));
        // The widget's effect fields must match the hours and minutes chosen on the clock screen.
        assertEquals(text(clock, R.id.clock3), text(widget, R.id.clock3effect));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.linearLayout1).getVisibility());
        // With an alarm set, the status text switches to the widget_calc string.
        assertEquals(app.getString(R.string.widget_calc), text(widget, R.id.widgettext));
        clock.findViewById(R.id.buttonSetAlarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second click on buttonSetAlarm brings back the time layout.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.linearLayout1).getVisibility());
    }

    private static String now() {
        // HH:mm in the US locale gives the same form as the clock1:clock3 text compared with it.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    private static String text(ClockSetActivity clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsOpenTheClockScreen() {
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        for (int button : new int[] {R.id.buttonset, R.id.buttonstop}) {
            widgets.getViewFor(id).findViewById(button).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // Each button must start ClockSetActivity; getNextStartedActivity consumes the intent,
            // so each pass checks only its own click.
            assertEquals(ClockSetActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
