/*
 * Shows a splash image chosen by screen size, or a beta image when the betatest flag is set, and
 * places the logo by screen density. A background thread collects every ringtone URI and title
 * into static lists and into comma-joined preference strings. After three seconds the splash
 * finishes and, unless back was pressed, opens ClockSetActivity if terms were accepted, or
 * InfoActivity otherwise.
 */
package at.samsung.powersleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import at.samsung.powersleep.core.Utils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
		
	/**
	 * Set by onBackPressed and read by the delayed runnable to skip starting the next screen.
	 */
	private boolean mIsBackButtonPressed;
	private Context mContext;
	/**
	 * Replaced with new lists at the start of each loading thread, and filled only when at least
	 * one ringtone exists.
	 */
	public static List<String> ringtoneUris;
	public static List<String> ringtoneNames;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mContext = this;
		
		ImageView mBackImage = (ImageView) findViewById(R.id.splash_back);		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		Bitmap bitmap;
		// Both dimensions must fit the bound. For example, 240x320 takes splash_240, 320x480 takes
		// splash_320 and 480x800 takes splash; the beta flag overrides all three.
		if(metrics.widthPixels <= 240 && metrics.heightPixels <= 320) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), getResources().getBoolean(R.bool.betatest) ? R.drawable.splashbeta : R.drawable.splash_240);	
		} else if(metrics.widthPixels <= 320 && metrics.heightPixels <= 480) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), getResources().getBoolean(R.bool.betatest) ? R.drawable.splashbeta : R.drawable.splash_320);	
		} else{
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), getResources().getBoolean(R.bool.betatest) ? R.drawable.splashbeta : R.drawable.splash);	
		}

		Bitmap croppedBmp = Utils.cropImage(mContext, bitmap, 0, 0);
		BitmapDrawable bmpDrawable = new BitmapDrawable(mContext.getResources(), croppedBmp);
		mBackImage.setImageDrawable(bmpDrawable);		
		
		ImageView mSamsung = (ImageView)findViewById(R.id.sasmung);
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams)mSamsung.getLayoutParams();
		int density = getResources().getDisplayMetrics().densityDpi;
		// The margins are raw pixel values. The params object is edited in place before the first
		// layout pass, and other densities keep the margin from the layout.
		switch(density) {
			case DisplayMetrics.DENSITY_XXHIGH:
				lps.topMargin = 90;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				lps.topMargin = 60;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				lps.topMargin = 30;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				lps.topMargin = 20;
				break;
			case DisplayMetrics.DENSITY_LOW:
				lps.topMargin = 20;
				break;
			default:
				break;
		}
		
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	ringtoneUris = new ArrayList<String>();
		    	ringtoneNames = new ArrayList<String>();
		    	RingtoneManager ringtoneManager = new RingtoneManager(mContext);
		    	ringtoneManager.setType(RingtoneManager.TYPE_ALL);
		    	Cursor ringtoneCursor = ringtoneManager.getCursor();
		    	// With no ringtones, neither the lists nor the preferences are written.
		    	int alarmsCount = ringtoneCursor.getCount();
		    	if (alarmsCount != 0) {
		    		String[] ringtone = new String[alarmsCount];
		    		String[] ringtoneName = new String[alarmsCount];
		    		// The cursor starts before the first row, so moveToNext visits positions 0 to
		    		// count-1, and each position indexes both arrays and the ringtone manager.
		    		while (!ringtoneCursor.isAfterLast() && ringtoneCursor.moveToNext()) {
		    			int currentPosition = ringtoneCursor.getPosition();
		    			ringtone[currentPosition] = ringtoneManager.getRingtoneUri(currentPosition).toString();
		    			ringtoneName[currentPosition] = ringtoneManager.getRingtone(
		    			currentPosition).getTitle(mContext);
		    		}
		    		ringtoneCursor.close();
		    		for (String uri : ringtone) {
		    			ringtoneUris.add(uri);
		    		}
		    		for (String name : ringtoneName) {
		    			// A comma in a title would split it into two names when the list is read back.
		    			ringtoneNames.add(name.replace(",", ""));
		    		}
		    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		    		SharedPreferences.Editor editor = prefs.edit();
		    		// Each value is removed and then rewritten as a comma-joined string; for
		    		// example, titles "A" and "B" are stored as "A,B".
		    		editor.remove("alarmtoneuris").commit();
		    		editor.putString("alarmtoneuris", TextUtils.join(",", ringtoneUris)); 
		    		editor.commit();
		    		editor.remove("alarmtonenames").commit();
		    		editor.putString("alarmtonenames", TextUtils.join(",", ringtoneNames));
		    		editor.commit();	
		    	}
		    }
		}).start(); 
		
		// The Handler is created on the main thread, so the runnable runs there after 3000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	// The splash finishes whether or not a next screen is started.
		    	SplashActivity.this.finish();
		    	if(!mIsBackButtonPressed) { 
					boolean termsaccepted = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("acceptterms", false);
					if(termsaccepted == true) {
						Intent intent = new Intent(SplashActivity.this, ClockSetActivity.class);
						startActivity(intent); 
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					} else {
						Intent intent = new Intent(SplashActivity.this, InfoActivity.class);
						startActivity(intent); 
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
		    }
		}, 3000L);
	}	

	@Override
	public void onBackPressed() {
		// The flag is set before the default back handling finishes the activity, so the pending
		// runnable starts nothing.
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}	
}
