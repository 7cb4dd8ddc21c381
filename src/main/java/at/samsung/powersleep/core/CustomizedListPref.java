/*
 * Restyles the row of a list preference the same way the other preference rows are styled. The
 * base class inflates the row, and the light typeface from ClockSetActivity goes on the title and
 * summary. The summary turns white, and the text sizes depend on the first value from
 * Utils.getDisplayMetrics and on Utils.isTablet. The constructor stores the context for those
 * checks.
 */
package at.samsung.powersleep.core;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;

/**
 * Provides functionality to set a listitem
 * 
 *
 */
public class CustomizedListPref extends ListPreference {
	private Context mContext;
	/**
	 * Constructor
	 * @param context Context.
	 */
	public CustomizedListPref(Context context) {
		super(context);
		this.mContext = context;

	}
	/**
	 * Constructor
	 * @param context Context.
	 * @param attrs AttributeSet
	 */
	public CustomizedListPref(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.mContext = context;
	}
	
	/**
	 * Style the listitem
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
		// As with the title, the tablet branch comes last and overrides the small-display size, so
		// a tablet whose first metric is under 600 ends at 17, not 13.
		if(display[0]<600){
			((TextView) v.findViewById(android.R.id.summary)).setTextSize(13);
		}
		if(Utils.isTablet(mContext)){
			((TextView) v.findViewById(android.R.id.summary)).setTextSize(17);
		}	
		return v;
	}

}
