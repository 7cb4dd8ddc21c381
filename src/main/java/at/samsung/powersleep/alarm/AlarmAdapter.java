package at.samsung.powersleep.alarm;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import at.samsung.powersleep.R;
import at.samsung.powersleep.core.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The list of the advanced-alarms menu: a row per alarm with its time and an on/off switch, which
 * expands to its weekday toggles and a delete button. Every change is stored at once and the
 * alarm's instance follows it.
 */
public class AlarmAdapter extends BaseExpandableListAdapter {

    /**
     * The weekday toggles of alarm_child.xml, in the bit order of {@link DaysOfWeek}.
     */
    private static final int[] DAY_TOGGLE_IDS = {
            R.id.alarmDayMonday, R.id.alarmDayTuesday, R.id.alarmDayWednesday,
            R.id.alarmDayThursday, R.id.alarmDayFriday, R.id.alarmDaySaturday,
            R.id.alarmDaySunday
    };

    private final Context mContext;

    private final LayoutInflater mInflater;

    private List<Alarm> mAlarms = new ArrayList<Alarm>();

    /**
     * @param listView the list this adapter is set on
     */
    public AlarmAdapter(Context context, ExpandableListView listView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Sets up the next occurrence of the alarm after now, replacing its earlier ones: today or
     * tomorrow at its time, or with days set the next such day.
     */
    public static void setupAlarmInstance(Context context, Alarm alarm) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, alarm.hour);
        time.set(Calendar.MINUTE, alarm.minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        time.add(Calendar.DAY_OF_YEAR, alarm.daysOfWeek.getDaysUntilNextDay(time));
        AlarmStateManager.registerInstance(context, new AlarmInstance(time, alarm.id));
    }

    /**
     * Reads all alarms from the cursor (rows of {@link Alarm#getAlarmsCursorLoader}), or empties
     * the list for null.
     */
    public void changeCursor(Cursor cursor) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                alarms.add(new Alarm(cursor));
            }
        }
        mAlarms = alarms;
        notifyDataSetChanged();
    }

    /**
     * Adds an enabled, non-repeating alarm at the given time and sets up its instance.
     */
    public void addAlarmTime(String hours, String minutes) {
        Alarm alarm = new Alarm(hours, minutes);
        alarm.enabled = true;
        Alarm.addAlarm(mContext.getContentResolver(), alarm);
        setupAlarmInstance(mContext, alarm);
    }

    private void setAlarmEnabled(Alarm alarm, boolean enabled) {
        alarm.enabled = enabled;
        Alarm.updateAlarm(mContext.getContentResolver(), alarm);
        if (enabled) {
            setupAlarmInstance(mContext, alarm);
        } else {
            AlarmStateManager.deleteAllInstances(mContext, alarm.id);
        }
    }

    private void setAlarmDay(Alarm alarm, int day, boolean on) {
        alarm.daysOfWeek.setBit(day, on);
        Alarm.updateAlarm(mContext.getContentResolver(), alarm);
        if (alarm.enabled) {
            setupAlarmInstance(mContext, alarm);
        }
    }

    private void deleteAlarm(Alarm alarm) {
        AlarmStateManager.deleteAllInstances(mContext, alarm.id);
        Alarm.deleteAlarm(mContext.getContentResolver(), alarm.id);
    }

    @Override
    public int getGroupCount() {
        return mAlarms.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Alarm getGroup(int groupPosition) {
        return mAlarms.get(groupPosition);
    }

    @Override
    public Alarm getChild(int groupPosition, int childPosition) {
        return mAlarms.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mAlarms.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Stable ids keep an alarm expanded while the list is reloaded.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.alarm_group,
                parent, false);
        final Alarm alarm = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.alarmTime)).setText(Utils.getLeadingZero(alarm.hour)
                + ":" + Utils.getLeadingZero(alarm.minutes));
        CompoundButton onOff = (CompoundButton) view.findViewById(R.id.alarmOnOff);
        onOff.setChecked(alarm.enabled);
        onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmEnabled(alarm, ((CompoundButton) v).isChecked());
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.alarm_child,
                parent, false);
        final Alarm alarm = getGroup(groupPosition);
        for (int i = 0; i < DAY_TOGGLE_IDS.length; i++) {
            final int day = i;
            CompoundButton toggle = (CompoundButton) view.findViewById(DAY_TOGGLE_IDS[i]);
            toggle.setChecked(alarm.daysOfWeek.isBitOn(day));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAlarmDay(alarm, day, ((CompoundButton) v).isChecked());
                }
            });
        }
        view.findViewById(R.id.alarmDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlarm(alarm);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
