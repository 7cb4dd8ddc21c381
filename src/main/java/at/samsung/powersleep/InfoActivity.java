/*
 * Shows an info screen with a bold headline and light body text. Text sizes are chosen from
 * whether the device is a tablet, from the screen density and from display[0]. The continue button
 * vibrates briefly, opens IntroActivity and closes this screen.
 */
package at.samsung.powersleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import at.samsung.powersleep.core.Utils;

public class InfoActivity extends Activity {
	
	private Vibrator mVibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
 
		final Typeface fontBold = Utils.getBoldTypeface(this);
		final Typeface fontLight = Utils.getLightTypeface(this);
		// Only display[0] is used, compared against fixed thresholds below.
		final float[] display = Utils.getDisplayMetrics(this);
		
		// These defaults stay when no branch matches. For example, a phone at DENSITY_XHIGH with
		// display[0] = 600 skips every check and keeps 19/27.
		int textsize = 19;
		int textsizeheader = 27;
		int density = getResources().getDisplayMetrics().densityDpi;
		
		// The phone checks run in order and later matches overwrite earlier ones. For example,
		// display[0] = 1080 matches both > 700 and > 1000 and ends with 18/26.
		if(Utils.isTablet(this) == false) {
			if(density == DisplayMetrics.DENSITY_LOW) {
				textsize = 12;
				textsizeheader = 18;
			}
			if(density == DisplayMetrics.DENSITY_MEDIUM) {
				textsize = 16;
				textsizeheader = 23;
			}
			// This is an exact float comparison, so only a value of exactly 540 gets body size 18,
			// and the header keeps 27.
			if(display[0] == 540 && density == DisplayMetrics.DENSITY_HIGH) {
				textsize = 18;
			}
			if(display[0] < 540 && density == DisplayMetrics.DENSITY_HIGH) {
				textsize = 16;
				textsizeheader = 23;
			}
			if(display[0] > 700) {
				textsize = 18;
				textsizeheader = 27;
			}
			if(display[0] > 1000) {
				textsize = 18;
				textsizeheader = 26;
			}			
		} else {
			// On tablets only one case applies. XHIGH splits three ways on display[0]: for
			// example, 800 is neither > 1200 nor <= 600, so it ends with 30/48.
			switch(density) {
				case DisplayMetrics.DENSITY_XHIGH:
					if(display[0] > 1200) {
						textsize = 40;
						textsizeheader = 55;
					} else if (display[0] <= 600){
						textsize = 22;
						textsizeheader = 30;
					} else {
						textsize = 30;
						textsizeheader = 48;
					}
					break;
				case DisplayMetrics.DENSITY_HIGH:
					if(display[0] <= 600){
						textsize = 22;
						textsizeheader = 30;
					} else {
						textsize = 25;
						textsizeheader = 35;
					}
					break;
				case DisplayMetrics.DENSITY_TV:
					textsize = 25;
					textsizeheader = 35;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					textsize = 30;
					textsizeheader = 48;
					break;
				// Any density not listed, such as DENSITY_XXHIGH, falls back to 25/35.
				default:
					textsize = 25;
					textsizeheader = 35;
					break;
			}
		}

		TextView mInfoHeadline = (TextView) findViewById(R.id.info_headline);
		mInfoHeadline.setTypeface(fontBold);
		mInfoHeadline.setTextSize(textsizeheader);
		
		TextView mInfoSubline = (TextView) findViewById(R.id.info_subline);
		mInfoSubline.setTypeface(fontLight);
		mInfoSubline.setTextSize(textsize);	
		
		TextView mInfoText1 = (TextView) findViewById(R.id.info_text1);
		mInfoText1.setTypeface(fontLight);
		mInfoText1.setTextSize(textsize);
		
		TextView mInfoText2 = (TextView) findViewById(R.id.info_text2);
		mInfoText2.setTypeface(fontLight);
		mInfoText2.setTextSize(textsize);
		
		Button mButtonContinue = (Button) findViewById(R.id.buttoncontinue);
		mButtonContinue.setTypeface(fontLight);
		// On phones the button uses the header size; on tablets it is raised to a fixed 34 just
		// below.
		mButtonContinue.setTextSize(textsizeheader);
		if(Utils.isTablet(this) == true) {
			mButtonContinue.setTextSize(34);
		}
		
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
 }
	
	/**
	 * Vibrates for 30 ms, then starts IntroActivity with CLEAR_TOP, so an existing instance in the
	 * task is brought forward and the activities above it are cleared. Finishing this activity
	 * keeps the info screen off the back stack.
	 */
	public void onClickButton(View v) {
		mVibrator.vibrate(30);
		Intent in = new Intent(this, IntroActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		// This must be called right after startActivity to animate the transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}
}
