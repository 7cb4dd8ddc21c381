/*
 * Restyles each checkbox preference row. onCreateView lets CheckBoxPreference build the row, then
 * sets ClockSetActivity's light typeface on the title and summary, makes the summary white, and
 * picks text sizes from Utils.getDisplayMetrics and Utils.isTablet. Both constructors keep the
 * context so onCreateView can run those checks.
 */
package at.samsung.powersleep.core;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;

/**
 * Style for checkboxes in preference activity
 * 
 *
 */
public class CustomizedCheckBoxPref extends CheckBoxPreference {
	private Context mContext;

	/**
	 * Constructor
	 * @param context
	 */
	public CustomizedCheckBoxPref(Context context) {
		super(context);
		mContext = context;

	}
	/**
	 * Constructor
	 * @param context mContext
	 * @param attrs attrs
	 */
	public CustomizedCheckBoxPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Styles the layout
	 */

	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		((TextView) v.findViewById(android.R.id.title)).setTypeface(ClockSetActivity.fontLight);
		float[] display = Utils.getDisplayMetrics(mContext);
		if(display[0]<600){
			((TextView) v.findViewById(android.R.id.title)).setTextSize(20);
		}	
		// This tablet test runs after the small-display test, so it wins when both hold. For
		// example, a first metric of 500 on a tablet sets the title to 20 and then 27. When
		// neither test holds, the size from the row layout stays.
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

}
