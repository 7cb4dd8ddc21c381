/*
 * Records in a shared-preferences flag whether a widget is placed, and refreshes the widget views
 * when the system asks or, while that flag is set, when alarms change. A refresh scans the waiting
 * alarm instances for the earliest one and shows its time, or the system time if there is none. It
 * then gives both buttons one PendingIntent that opens ClockSetActivity and pushes the views
 * through Utils.updateAppWidget.
 */
package at.samsung.powersleep.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.R;
import at.samsung.powersleep.alarm.AlarmInstance;
import at.samsung.powersleep.alarm.AlarmStateManager;
import at.samsung.powersleep.core.Constants;
import at.samsung.powersleep.core.Utils;

import java.util.List;

/**
 * Home-screen clock: shows the next waiting alarm, or the current time when none is set. Both
 * buttons open the clock screen.
 */
public class ClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        Utils.createSharedPreferencesEntry(context, Constants.WIDGET_ACTIVE, true);
    }

    @Override
    public void onDisabled(Context context) {
        Utils.createSharedPreferencesEntry(context, Constants.WIDGET_ACTIVE, false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarm change broadcasts count only while the flag says a widget is placed; every other
        // action, including the standard widget broadcasts, goes to the base class, which
        // dispatches them to onUpdate, onEnabled and onDisabled.
        if (AlarmStateManager.ACTION_ALARM_CHANGED.equals(intent.getAction()) && Utils.isWidgetActive(context)) {
            update(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Builds the widget views and pushes them to every placed widget.
     */
    private static void update(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);

        // States below 4 are the instances still waiting to fire.
        List<AlarmInstance> instances = AlarmInstance.getInstances(context.getContentResolver(), "alarm_state<4");
        AlarmInstance next = null;
        for (AlarmInstance instance : instances) {
            // The strict before keeps the first of two instances with equal times; an empty list
            // leaves next null, so the time branch below runs.
            if (next == null || instance.getAlarmTime().before(next.getAlarmTime())) {
                next = instance;
            }
        }
        if (next != null) {
            Utils.setWidgetAlarmView(views, context, next.getAlarmTime().getTimeInMillis());
        } else {
            Utils.setWidgetSystemTimeView(views, context);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes
        // instead of making a new one each time; both buttons get that same intent.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ClockSetActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.buttonset, open);
        views.setOnClickPendingIntent(R.id.buttonstop, open);

        Utils.updateAppWidget(context, views);
    }
}
