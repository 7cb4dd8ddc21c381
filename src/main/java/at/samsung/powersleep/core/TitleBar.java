/*
 * A custom title bar that inflates a row of four icons, sizes the bar from the screen density and
 * width, and spaces the icons evenly across it. Tapping an icon starts the matching activity with
 * a slide transition. The constructor does all sizing and listener wiring, then calls setSelected
 * so that the icon for the hosting activity shows as selected.
 */
package at.samsung.powersleep.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.samsung.powersleep.AboutActivity;
import at.samsung.powersleep.CausesActivity;
import at.samsung.powersleep.ClockSetActivity;
import at.samsung.powersleep.FeedbackActivity;
import at.samsung.powersleep.R;
import at.samsung.powersleep.SettingsActivity;
import at.samsung.powersleep.StatisticsActivity;
import at.samsung.powersleep.TermsActivity;

/**
 * This class works with Title Bar that placed in ClockSetActivity, StatisticsActivity, CausesActivity, SettingsActivity
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	private ImageView mIconClock;
	/**
	 * The statistics icon of this title bar.
	 */
	public ImageView mIconStat;
    private ImageView mIconCauses;
    private ImageView mIconSettings;
    /**
     * Utils.setHeaderSpaces runs before inflation. Inflating with attachToRoot true adds the
     * title_bar children to this view, which is why the following findViewById calls can find
     * them.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.titleBarStyle);
        Utils.setHeaderSpaces(context);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.titlebar);
        RelativeLayout.LayoutParams lptitlebar = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
        float width = context.getResources().getDisplayMetrics().widthPixels;
		int density = this.getResources().getDisplayMetrics().densityDpi;

		// title bar height depends on screen density and tablet mode
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			
			// On high density, height scales with screen width: a 480 px wide screen gives 75 px,
			// and 800 px gives 125 px. On tablets a fixed height then replaces it: 100 px when
			// width is at most 600, otherwise 130 px.
			lptitlebar.height = (int) ((width * 75) / 480);
			if(Utils.isTablet(context)){
				if(width <= 600){
				lptitlebar.height = 100;
			} else {lptitlebar.height = 130;}
			}
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			
			lptitlebar.height = 55;
			if(Utils.isTablet(context)){
				lptitlebar.height = 95;
			} 
			break;
			
		case DisplayMetrics.DENSITY_LOW:
			lptitlebar.height = 40;
				break;
		case DisplayMetrics.DENSITY_TV:
			lptitlebar.height = 120;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			lptitlebar.height = 120;
			if(Utils.isTablet(context)){
				lptitlebar.height = 200;
			} 

			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			
			lptitlebar.height = 180;
			break;

		}
		// The width is the full screen width in pixels. For a density not listed in the switch,
		// the height stays whatever the inflated layout set.
		lptitlebar.width = (int) width;
		mIconClock = (ImageView) findViewById(R.id.icon1);
		
		// spread the four icons evenly across the bar width
		mIconClock.measure(0, 0);
		// measure(0, 0) asks for the icon's natural size. The first icon's width stands for all
		// four, and the leftover width is cut into five gaps. Example: width 480 with 90 px icons
		// gives diff 120 and space 24. Only left margins are set, so the fifth gap is left empty
		// at the right end, and integer division drops any remainder.
		int diff = (int) (width - mIconClock.getMeasuredWidth() * 4);
		int space = diff/5;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIconClock.getLayoutParams();
		lp.setMargins(space, 0,0, 0);
        mIconClock.setLayoutParams(lp);
        mIconClock.setOnClickListener(this);

        mIconStat = (ImageView) findViewById(R.id.icon2);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mIconStat.getLayoutParams();
        lp1.setMargins(space, 0,0, 0);
        mIconStat.setLayoutParams(lp1);
        mIconStat.setOnClickListener(this);

        mIconCauses = (ImageView) findViewById(R.id.icon3);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mIconCauses.getLayoutParams();
        lp2.setMargins(space, 0,0, 0);
        mIconCauses.setLayoutParams(lp2);
        mIconCauses.setOnClickListener(this);

        mIconSettings = (ImageView) findViewById(R.id.icon4);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mIconSettings.getLayoutParams();
        lp3.setMargins(space, 0,0, 0);
        mIconSettings.setLayoutParams(lp3);
        mIconSettings.setOnClickListener(this);

        setSelected();
    }

    @Override
    public void onClick(View v) {
        // Settings is held in a separate variable because its declared type is Activity, while the
        // other three targets fit FragmentActivity. Clicks on any other view id return before
        // anything is started.
        Class<? extends FragmentActivity> activityClass = null;
        Class<? extends Activity> activityClassPref = null;
        
        switch (v.getId()) {
            case R.id.icon1:
                activityClass = ClockSetActivity.class;
                break;
            case R.id.icon2:
                activityClass = StatisticsActivity.class;
                break;
            case R.id.icon3:
                activityClass = CausesActivity.class;
                break;
            case R.id.icon4:
                activityClassPref = SettingsActivity.class;
                break;
            default:
                return;
        }

        Context context = getContext();
        Intent in; 
        if(v.getId()!=R.id.icon4){
        	in = new Intent(context, activityClass);
        } else  in = new Intent(context, activityClassPref);

        

        // CLEAR_TOP brings back an existing instance of the target from the back stack and
        // finishes those above it, instead of stacking a duplicate.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The transition call that follows casts the context to Activity, so the bar must be
        // hosted directly by an activity.
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    

    private void setSelected() {
        // Edit mode, as in the layout preview, skips the context checks. About, Terms and Feedback
        // also highlight the settings icon. The checks are independent, so every matching type
        // gets its icon selected.
        if (!isInEditMode()) {
            Context ctx = getContext();
            
            if (ctx instanceof ClockSetActivity)
            	mIconClock.setSelected(true);
            if (ctx instanceof StatisticsActivity)
            	mIconStat.setSelected(true);
            if (ctx instanceof CausesActivity)
            	mIconCauses.setSelected(true);
            if (ctx instanceof SettingsActivity)
            	mIconSettings.setSelected(true);
            if(ctx instanceof AboutActivity)
            	mIconSettings.setSelected(true);
            if(ctx instanceof TermsActivity)
            	mIconSettings.setSelected(true);
            if(ctx instanceof FeedbackActivity)
            	mIconSettings.setSelected(true);
        }
    }

}
