package at.samsung.powersleep.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class extends ListPreference to display the list of alarm sounds list
 * 
 *
 */
public class CustomizedAlarmSounds extends ListPreference implements PreferenceManager.OnActivityResultListener,Preference.OnPreferenceChangeListener {
	
	Ringtone ringtone;
	private Context mContext;

	private int mSelectedIndex;

	/**
	 * OnClickListener for ringtone dialog
	 */
	DialogInterface.OnClickListener mClickListener =new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Non-negative values are list rows; negative values are the dialog buttons.
			if (which >= 0) {
				// Rows index the entry values directly, so the names and URIs lists must stay the
				// same length and order.
				String value = (String) getEntryValues()[which];
				// Picking a row only plays a preview and remembers the index; the stored value
				// changes only when OK is pressed.
				onChoiceClick(value);
				AlertDialog alertDialog = ((AlertDialog) dialog);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				mSelectedIndex = which;
			}else {
				if (which == AlertDialog.BUTTON_POSITIVE) {

					if(ringtone!=null){
						if(ringtone.isPlaying()){
							ringtone.stop();
						}
						ringtone=null;
					}
					// Cancel never reaches this line, so it leaves the stored value unchanged. So does
					// OK while no row is chosen.
					if (mSelectedIndex >= 0) {
						setValueIndex(mSelectedIndex);
					}
		
					// Passes BUTTON_POSITIVE to the base dialog handler so it records the dialog
					// as confirmed.
					CustomizedAlarmSounds.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
				dialog.dismiss();
				// Runs for every button, so the preview stops however the dialog is closed by a
				// button.
				if(ringtone!=null){
					if(ringtone.isPlaying()){
						ringtone.stop();
					}
					ringtone=null;
				}
			}
		}
	};

	/**
	 * These methods are needed cause of the ListPreference
	 * @param context the application ctx
	 * @param attrs use
	 */
	
	public CustomizedAlarmSounds(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// The lists are read from preferences once, at construction. The one-argument constructor
		// never builds them.
		createList();
		setOnPreferenceChangeListener(this);
		setDefaultValue("android.resource://"+mContext.getPackageName()+"/"+R.raw.default_alarm);
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
		// Falls back to the bundled default alarm resource when no tone has been stored.
		String ringTone=prefs.getString("prefRingTone","android.resource://"+mContext.getPackageName()+"/"+R.raw.default_alarm);
		setSummary(getRingToneTitle(ringTone));
	}
	

	/**
	 * These methods are needed cause of the ListPreference
	 * @param context the application ctx
	 */
	
	public CustomizedAlarmSounds(Context context) {
		super(context);
		mContext = context;
		setOnPreferenceChangeListener(this);
	}

	/**
	 * prepare the lists
	 */
	private void createList(){
		ArrayList<String> allUris=new ArrayList<String>();
		ArrayList<String> allUrisName=new ArrayList<String>();
		// The default alarm is always row 0, ahead of any stored tones.
		allUris.add("android.resource://" + mContext.getPackageName() + "/" +R.raw.default_alarm);
	
		
		allUrisName.add(mContext.getResources().getString(R.string.default_ringtone));
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		String alarmUris=preferences.getString("alarmtoneuris", null);
		String alarmNames=preferences.getString("alarmtonenames", null);
		if(alarmUris!=null){
			// Stored tones are comma-joined strings, so every piece becomes its own row. An empty
			// stored string adds no rows.
			List<String> uris=Arrays.asList(TextUtils.split(alarmUris, ","));
			if(uris!=null){
				for(String currentUri:uris){
					allUris.add(currentUri);
				}
			}
		}
		if(alarmNames!=null){
			List<String> names=Arrays.asList(TextUtils.split(alarmNames, ","));
			if(names!=null){
				for(String currentName:names){
					allUrisName.add(currentName);
				}
			}
		}
		setEntries(allUrisName.toArray(new String[allUrisName.size()]));
		setEntryValues(allUris.toArray(new String[allUris.size()]));
		

	}
	/**
	 * Styles the list
	 */

	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		((TextView) v.findViewById(android.R.id.title)).setTypeface(ClockSetActivity.fontLight);
		float[] display = Utils.getDisplayMetrics(mContext);
		if(display[0]<600){
			((TextView) v.findViewById(android.R.id.title)).setTextSize(20);
		}	
		if(Utils.isTablet(mContext)){
			((TextView) v.findViewById(android.R.id.title)).setTextSize(27);
		}	
	
		((TextView) v.findViewById(android.R.id.summary)).setTypeface(ClockSetActivity.fontLight);
		((TextView) v.findViewById(android.R.id.summary)).setTextColor(Color.WHITE);
		if(display[0]<600){
			((TextView) v.findViewById(android.R.id.summary)).setTextSize(13);
		}
		if(Utils.isTablet(mContext)){
			((TextView) v.findViewById(android.R.id.summary)).setTextSize(17);
		}	
		return v;
	}

	/**
	 * Get the title of the clicked element
	 * @param id 
	 * @return name of file
	 */
	private String getRingToneTitle(String id){
		// A resource URI can report its numeric resource id as its title. That case is replaced by
		// the localized default name.
		Uri uri = Uri.parse(id);
		Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
		String ringToneName = ringtone.getTitle(mContext);
		//no title
		if(ringToneName.equals(String.valueOf(R.raw.default_alarm))){
			//get Default Alarmsound
			ringToneName=mContext.getResources().getString(R.string.default_ringtone);
		}
		return ringToneName;
	}

	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Returning false leaves the result for other listeners.
		return false;
	}
	
	/**
	 * Creates a list of the items in list.
	 * @param builder dialog builder
	 */
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		// This is -1 when the stored value is not among the entries, and then no row starts
		// checked.
		mSelectedIndex = findIndexOfValue(getValue());

		builder.setSingleChoiceItems(entries, mSelectedIndex, mClickListener)
				.setPositiveButton(android.R.string.ok, mClickListener)
				.setNegativeButton(android.R.string.cancel, mClickListener);
	}
	
	/**
	 * Plays the associated ringtone on click
	 * @param which which ringtone to play
	 */

	protected void onChoiceClick(String which) {
		String titleString=getRingToneTitle(which);
		setSummary(titleString);
		Uri uri = Uri.parse(which);
		if(ringtone!=null)
			ringtone.stop();
		// Any earlier preview was stopped above, so only one sound plays. The preview uses the
		// music stream and the application context.
		ringtone = RingtoneManager.getRingtone(mContext.getApplicationContext(), uri);
		ringtone.setStreamType(AudioManager.STREAM_MUSIC);
		ringtone.play();	
	}
	
	/**
	 * Stops mRingtone
	 */
	protected void onDialogClosed(boolean positiveResult) {
		// A previewed row set the summary; without OK it goes back to the stored tone.
		if(!positiveResult){
			setSummary(getRingToneTitle(getValue()));
		}
		if(ringtone!=null){
			if(ringtone.isPlaying())
				ringtone.stop();
			ringtone=null;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Returning false blocks changes passed through this listener. The OK handler stores the
		// choice with setValueIndex instead.
		return false;
	}


}
