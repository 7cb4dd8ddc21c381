/*
 * Hosts the preference screen loaded from XML and reacts to three of its entries. The snooze entry
 * shows its value in minutes as its summary. Turning off "advancedAlarmActivated" deletes every
 * returned alarm together with its instances. Toggling "prefPush" re-registers with NousGCM using
 * the new on/off state.
 */
package at.samsung.powersleep;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import at.samsung.powersleep.alarm.Alarm;
import at.samsung.powersleep.alarm.AlarmStateManager;

import com.veldatro.android.lib.gcm.NousGCM;

import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	
	private static final String TAG = SettingsActivity.class.getSimpleName();
    public static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";
    /**
     * This is an alias for the same stored key as KEY_VOLUME_BEHAVIOR.
     */
    public static final String KEY_VOLUME_BUTTONS = KEY_VOLUME_BEHAVIOR;
    public static final String DEFAULT_VOLUME_BEHAVIOR = "0";
    public static final String KEY_AUTO_SILENCE = "auto_silence";
    public static final String KEY_ALARM_IN_SILENT_MODE = "alarm_in_silent_mode";
    public static final String KEY_AUTO_HOME_CLOCK = "automatic_home_clock";
    public static final String KEY_ALARM_SNOOZE = "prefSnooze";
    public static final String KEY_VIBRATE = "prefVibrate";
    public static final String KEY_USE_PUSH = "prefPush";

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		addPreferencesFromResource(R.xml.preferences);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Uses "5" when nothing is stored yet, and writes the value into the list so the list and
		// the summary agree.
		final String index = prefs.getString("prefSnooze", "5");
		final ListPreference snooze = (ListPreference)findPreference("prefSnooze");
		snooze.setValue(index);
		// Only "1" takes the singular unit; for example, "5" becomes "5 " followed by the
		// info_minutes string.
		if(index.equals("1")){
			snooze.setSummary(""+index+" " + getResources().getString(R.string.info_minute));
		} else {
			snooze.setSummary(""+index+" " + getResources().getString(R.string.info_minutes));
		}
		
		snooze.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The listener runs before the new value is stored, so the summary is built from
				// newValue. Returning true lets the change be saved.
				String index = newValue.toString();		
				if(index.equals("1")){
					snooze.setSummary(""+index+" " + getResources().getString(R.string.info_minute));
				} else {
					snooze.setSummary(""+index+" " + getResources().getString(R.string.info_minutes));
				}
				return true;
			}
		});
				
		final CheckBoxPreference repeatAlarm = (CheckBoxPreference)findPreference("advancedAlarmActivated");
			
		repeatAlarm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
							
				// Parsing the string form turns the checkbox's Boolean into a primitive; any text
				// other than "true" reads as false.
				boolean checked = Boolean.valueOf(newValue.toString());
				if(checked == false){
					List<Alarm> alarms = Alarm.getAlarms(SettingsActivity.this.getContentResolver(), null);
					Iterator<Alarm> iter = alarms.iterator();
					Alarm alarm = null;
					while(iter.hasNext()){
						alarm = iter.next();
						// Each alarm's instances are removed before the alarm row itself, both
						// keyed by alarm.id.
						AlarmStateManager.deleteAllInstances(SettingsActivity.this.getApplicationContext(), alarm.id);
						Alarm.deleteAlarm(SettingsActivity.this.getContentResolver(), alarm.id);
					}
				}
				return true;
			}
		});
		
		final CheckBoxPreference pushNotification = (CheckBoxPreference)findPreference("prefPush");	
		pushNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {			
				boolean checked = Boolean.valueOf(newValue.toString());
				registerForPush(checked);
				return true;
			}
		});		
	}
	
	/**
	 * The sender id comes from resources, and pushEnabled passes the new checkbox state to the
	 * registration.
	 */
	private void registerForPush(boolean use) {
		new NousGCM.Registration(this, getString(R.string.gcm_sender_id))
			.pushEnabled(use)
			.appName("Power Sleep")
			.notificationsDrawableId(R.drawable.ic_launcher_ps)
			.classStartedbyBundle(ClockSetActivity.class)
			.debugMode(true)
			.fakeBundleIdentifier("at.samsung.powersleep")
			.register();
	}
}
