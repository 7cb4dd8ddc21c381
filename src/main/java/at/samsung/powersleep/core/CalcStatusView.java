/*
 * A compound status widget inflates the calc_status layout into itself, then
 * showBoincComputingState decides which of a rotating image, a static background image, a
 * plug/charge/wifi icon, two warning views and the status text are visible for a state code.
 * Construction inflates before it binds, because the findViewById lookups only find children once
 * the layout is inflated. The two warning views are not looked up here; they must be set through
 * their setters before showBoincComputingState runs, because that method hides both on every call.
 * Each call recomputes a scale factor from the display metrics and uses it to set this view's own
 * bottom margin in pixels.
 */
package at.samsung.powersleep.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.samsung.powersleep.R;

public class CalcStatusView extends LinearLayout {

    private TextView mCalcStat;
    private RotateAnimation animRotate;
    private Context mContext;
    // custom layout 
    private LayoutInflater layoutInflater;        
    private ImageView mImageCalcAnim;
    private ImageView mImageCalcBasic;
    private ImageView mImagePlugIn;
    private View mWarningWifiMessage;
    private View mWarning3GMessage;
    /**
     * When false and the screen ratio is below 1.7, the text beside a network warning is replaced
     * with two blank lines instead of the passed message.
     */
    private boolean mShowWarningMessage; 
    /**
     * When false, the last step of showBoincComputingState hides all icons on low-density phones
     * and on screens under 500 px tall.
     */
    private boolean mShowIcons = false;
    
    /**
     * Only STATUS_DISABLED, STATUS_COMPUTING and STATUS_WAIT_FOR_CPU get their own branch in the
     * first switch; every other value, unknown ones included, shows the plug icon, and unknown
     * values change neither its image nor the margin.
     */
    public static final int STATUS_DISABLED = 0,
    STATUS_COMPUTING = 1,
    STATUS_NEEDS_POWER_PLUG = 2,
    STATUS_CHARGING = 3,
    STATUS_NOT_CONNECTED = 4,
    STATUS_WAIT_FOR_CPU = 5;
    
    public CalcStatusView(Context context) {
        super(context);
        mContext = context;
        inflate();
        bindViews();
    }

    public CalcStatusView(Context context, AttributeSet attributes) {
       super(context,attributes);
       mContext = context;
       inflate();
       bindViews();
    }             
    
    public View getWarningWifiMessage() {
        return mWarningWifiMessage;
    }

    public void setWarningWifiMessage(View mWarningWifiMessage) {
        this.mWarningWifiMessage = mWarningWifiMessage;
    }

    public View getWarning3GMessage() {
        return mWarning3GMessage;
    }

    public void setWarning3GMessage(View mWarning3GMessage) {
        this.mWarning3GMessage = mWarning3GMessage;
    }

    public boolean isShowWarningMessage() {
        return mShowWarningMessage;
    }

    public void setShowWarningMessage(boolean mShowWarningMessage) {
        this.mShowWarningMessage = mShowWarningMessage;
    }
            
    public boolean isShowIcons() {
        return mShowIcons;
    }
    
    public void setShowIcons(boolean mShowIcons) {
        this.mShowIcons = mShowIcons;
    }
    
    public void setFontSize(float size) {
        mCalcStat.setTextSize(size);
    }
    
    private void inflate() {
        layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );    
        layoutInflater.inflate(R.layout.calc_status, this, true);
    }
    
	private void bindViews() {
        // One turn of 350 degrees back to 0 around the image centre takes 2.5 s at constant speed
        // and repeats forever; it is only started for STATUS_COMPUTING.
        animRotate = new RotateAnimation(350.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setDuration(2500);
        
        mImageCalcAnim = (ImageView) findViewById(R.id.calcRotateImage);
        mImageCalcBasic = (ImageView) findViewById(R.id.calcBgImage);
        mImagePlugIn = (ImageView) findViewById(R.id.statusImage);        
        mCalcStat = (TextView) findViewById(R.id.calcStatusText);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();        
        float ratio = (float) metrics.heightPixels / 
                        metrics.widthPixels;

        // On tall screens, for example 1920x1080 in portrait (ratio 1.78), the text's top margin
        // from the layout is doubled, or tripled at xhigh density or above; this runs once per
        // construction, so the multiplication is never repeated.
        LayoutParams calcStatLayoutParams = (LayoutParams) mCalcStat.getLayoutParams();
        if (ratio > 1.7) {
            if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                calcStatLayoutParams.topMargin = calcStatLayoutParams.topMargin * 3;
            } else {
                calcStatLayoutParams.topMargin = calcStatLayoutParams.topMargin * 2;
            }
        }
    }
    
    public void showBoincComputingState(int state, String msg) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();        
        float ratio = (float) metrics.heightPixels / 
                        metrics.widthPixels;
        
        // WQVGA (240x400), densityDpi=120 -> scale=0.75 default values          
        // calculates proportional density
        float scale = (metrics.densityDpi / 160f) * (metrics.densityDpi > 160 ? ratio : 1.0f);
        // if smaller resolution than the WVGA in portrait mode, decrease the size
        if (metrics.widthPixels <= 480 && metrics.heightPixels <= 800 && metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            // For example, 240x400 at 120 dpi has no ratio factor (density not above 160), so the
            // scale is 0.75; this check then lowers it to 0.5625, so a 40 dp margin becomes 22 px.
            scale = (float) (scale * 0.75);            
        }
            
        // Tall tablets at high density or below get double the scale, so 480x854 at 240 dpi goes
        // from 1.5 * 1.78 = 2.67 to 5.34.
        if ( (ratio > 1.7) &&
                metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH                                             
                && Utils.isTablet(mContext) ) {
            scale = scale * 2f;   // see the sizes in the layout.xml files
        }

        // Everything is reset to hidden and the animation stopped, so each call starts from a
        // blank state and the switch below only turns on what the given state needs.
        mCalcStat.setVisibility(View.GONE);
        mImageCalcBasic.setVisibility(View.GONE);
        mImageCalcAnim.setVisibility(View.GONE);
        mImageCalcAnim.clearAnimation();
        mImagePlugIn.setVisibility(View.GONE);
        mWarning3GMessage.setVisibility(View.GONE);
        mWarningWifiMessage.setVisibility(View.GONE);        
                    
        switch (state) {
        case STATUS_DISABLED:
            //don't hide mCalcStat 
            mCalcStat.setVisibility(View.VISIBLE);
            // The early return leaves the previous text in place and skips the margin and
            // icon-hiding steps below.
            return;
        case STATUS_COMPUTING:  //don't show charge wait image
        case STATUS_WAIT_FOR_CPU:
            mImageCalcBasic.setVisibility(View.VISIBLE);
            mImageCalcAnim.setVisibility(View.VISIBLE);                    
            break;
        default:
            mImagePlugIn.setVisibility(View.VISIBLE);
                    
            // The "prefData" preference selects the branch: when it is set and
            // Utils.checkMobileNetworkConnection returns true, the computing display is shown with
            // the suspend_bm text and state becomes STATUS_COMPUTING, so the second switch starts
            // the animation.
            if (state == STATUS_NOT_CONNECTED) {            	
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            	boolean checkbox = prefs.getBoolean("prefData", false);
            	if (checkbox) {  // Show calculating when 3G is on and set for boinc            
		            if (!Utils.checkMobileNetworkConnection(mContext)) {            	        		            	
		                mWarning3GMessage.setVisibility(View.VISIBLE);
		                // Two blank lines keep the text area's height while the warning view
		                // carries the message.
		                if (ratio < 1.7 && !mShowWarningMessage) 
		                    msg = "\n\n";        
		            } else {
		                mImagePlugIn.setVisibility(View.GONE);
		                mImageCalcBasic.setVisibility(View.VISIBLE);
		                mImageCalcAnim.setVisibility(View.VISIBLE);
		                msg = mContext.getString(R.string.suspend_bm);
		                state = STATUS_COMPUTING;
		            }
            	} else {
            		mWarningWifiMessage.setVisibility(View.VISIBLE);
	                if (ratio < 1.7 && !mShowWarningMessage)  
	                    msg = "\n\n";
            	}                        
            } 
        }
        mCalcStat.setVisibility(View.VISIBLE);
        // A null message is shown as empty text.
        mCalcStat.setText(msg != null ? msg : "");
              
        switch (state) {
        case STATUS_CHARGING:
        	// Margins are pixels from scale, truncated: with scale 2.67 this gives 106 px.
        	mImagePlugIn.setImageResource(R.drawable.charge_wait);
            ((MarginLayoutParams)getLayoutParams()).bottomMargin = (int)(40 * scale); // dp 
            break;
        case STATUS_NEEDS_POWER_PLUG:
        	mImagePlugIn.setImageResource(R.drawable.plug_in);
            ((MarginLayoutParams)getLayoutParams()).bottomMargin = (int)(6 * scale); //dp
            
            // extra height and wide screen -> replace line breaks in the message with spaces
            if (ratio > 1.7 && metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            	if (msg != null)
            		msg = msg.replace("\n", " "); 
            	mCalcStat.setText(msg != null ? msg : "");            	
            }
            
            break;
        case STATUS_COMPUTING:
            mImageCalcAnim.startAnimation(animRotate);
            ((MarginLayoutParams)getLayoutParams()).bottomMargin = (int)(20 * scale); //dp
            break;
        // Shows the same images as STATUS_COMPUTING but without rotation.
        case STATUS_WAIT_FOR_CPU:
            // just clear animation
            mImageCalcAnim.clearAnimation();
            ((MarginLayoutParams)getLayoutParams()).bottomMargin = (int)(20 * scale); //dp
            break;
        case STATUS_NOT_CONNECTED:
        	mImagePlugIn.setImageResource(R.drawable.wifi);
            ((MarginLayoutParams)getLayoutParams()).bottomMargin = (int)(25 * scale); //dp
            break;
        }
        
        // This runs after every state branch except STATUS_DISABLED and overrides the icons chosen
        // above; the 500 px height test also applies in landscape.
        if (!mShowIcons && 
        		((DisplayMetrics.DENSITY_LOW == metrics.densityDpi && !Utils.isTablet(mContext)) ||
            metrics.heightPixels < 500)) 
    	{
	        mImageCalcAnim.setVisibility(View.GONE);
	        mImageCalcBasic.setVisibility(View.GONE);
	        mImagePlugIn.setVisibility(View.GONE);
        }                    
    }
}
