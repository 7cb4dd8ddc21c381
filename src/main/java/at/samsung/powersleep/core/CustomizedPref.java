/*
 * Restyles a plain preference row. Only the title gets the light typeface and a size that depends
 * on the display metric and the tablet check. The summary keeps its default styling.
 */
package at.samsung.powersleep.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;

/**
 * Provides functionality to set a preference
 * 
 *
 */
public class CustomizedPref extends Preference {
	private Context mContext;
	/**
	 * Constructor
	 * @param context Context.
	 */
	public CustomizedPref(Context context) {
		super(context);
		this.mContext = context;

	}
	/**
	 * Constructor
	 * @param context Context.
	 * @param attrs AttributeSet
	 */
	public CustomizedPref(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.mContext = context;
	}
	/**
	 * Style the title via font
	 */

	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);	
		((TextView) v.findViewById(android.R.id.title)).setTypeface(ClockSetActivity.fontLight);
		float[] display = Utils.getDisplayMetrics(mContext);
		if(display[0]<600){
			((TextView) v.findViewById(android.R.id.title)).setTextSize(20);
		}		
		// Runs after the under-600 check, so a tablet always ends at 27 whatever the first metric
		// is.
		if(Utils.isTablet(mContext)){
			((TextView) v.findViewById(android.R.id.title)).setTextSize(27);
		}	
			
		((TextView) v.findViewById(android.R.id.title)).setSingleLine(false);
		
		
		// Turning off single-line mode lets a long title wrap over several lines instead of being
		// cut off.
		return v;
	}

}
