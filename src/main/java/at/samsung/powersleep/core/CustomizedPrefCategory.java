/*
 * Styles a preference category header. The view built by the base class is treated as one TextView
 * and given a background drawable, a blue colour and the light typeface. Its row height, padding
 * and text size are then chosen from the screen density, with tablet overrides at medium and high
 * density.
 */
package at.samsung.powersleep.core;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.R;

/**
 * Provides functionality to style a category name in application.
 * 
 *
 */
public class CustomizedPrefCategory extends PreferenceCategory {
	private Context mContext;
	/**
	 * Constructor
	 * @param context Context.
	 */
	public CustomizedPrefCategory(Context context) {
		super(context);
		this.mContext = context;

	}
	/**
	 * Constructor
	 * @param context Context.
	 * @param attrs AttributeSet
	 */
	public CustomizedPrefCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
	}
	
	/**
	 * Constructor
	 * @param context Context.
	 * @param attrs AttributeSet
	 * @param defStyle
	 */
	public CustomizedPrefCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		
	}
	
	/**
	 * Style the category name via font
	 * @param parent parent view
	 * @return view
	 */

	protected View onCreateView(ViewGroup parent) {

		// The cast needs the base class view to be a TextView itself, not a layout that contains
		// one.
		TextView text = (TextView) super.onCreateView(parent);
		text.setBackgroundResource(R.drawable.prefcategorybackground);
		text.setTextColor(Color.parseColor("#4FA9DF"));
		text.setTypeface(ClockSetActivity.fontLight);

		text.setPadding(10, 30, 0, 10);
		// The header row's existing list layout params are changed in place. Heights here are in
		// pixels, while setTextSize uses scaled pixels.
		AbsListView.LayoutParams lps=(AbsListView.LayoutParams)text.getLayoutParams();
		// 180 and the earlier padding stay whenever the density matches none of the cases below,
		// for example 560 dpi.
		lps.height=180;
		
		int density=mContext.getResources().getDisplayMetrics().densityDpi;
		switch(density)
		{
		case DisplayMetrics.DENSITY_LOW:
			lps.height=80;
			text.setTextSize(18);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
		
			lps.height=50;
			// Medium density uses the smaller 50-pixel row, so the top padding shrinks from 30 to
			// 10 to fit.
			text.setPadding(10, 10, 0, 5);
			text.setTextSize(22);
			if(Utils.isTablet(mContext)){
				text.setTextSize(29);
				
			}	
			break;
		case DisplayMetrics.DENSITY_TV:
			lps.height=120;
			text.setTextSize(29);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			//Tablets		
			lps.height=70;
			text.setTextSize(22);	
			// A high-density tablet overrides the phone values, going from height 70 and size 22
			// to height 90 and size 28.
			if(Utils.isTablet(mContext)){
				text.setTextSize(28);
				lps.height=90;
			}	
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			lps.height=140;
			text.setTextSize(24);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			lps.height=180;
			text.setTextSize(25);
			break;
		}
		
		return text;
	}

}
