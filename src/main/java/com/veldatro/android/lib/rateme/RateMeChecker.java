package com.veldatro.android.lib.rateme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

/**
 * Singleton that counts distinct start days in SharedPreferences and shows a rating dialog once
 * every mRateAfterXStartsCount days, until Yes or No switches it off for good.
 */
public class RateMeChecker {
	
	private String mDialogText;
	private SharedPreferences mPreferences;
	/**
	 * Set once by init; a second init throws instead of replacing it.
	 */
	private static RateMeChecker mInstance;
	private int mRateAfterXStartsCount;
	private int mDialogMode;
	private String mPackageName;
	
	private final String YES = "Ja";
	private final String NO = "Nein";
	private final String LATER = "Sp\u00e4ter";
	
	public static final int MODE_DIALOG_OK_CLOSE = 0; //Don't ask again setting (only 2 buttons: "Ja" & "Nein")
	public static final int MODE_DIALOG_OK_CLOSE_LATER = 1; //Ask again Later option (3 Buttons: "Ja", "Nein" & "Später")
	
	private static final String PREFS_NAME = "nousRateMeCheckerPrefs";
	private static final String TAG = "nous.lib.ratemechecker";
	private static final boolean DEBUG = true;
	
	/**
	 * Constructor for RateMeChecker - shouldn't be called externally (call static methods init and getInstance to
	 * receive the singelotn-instance of this class)
	 * @param ctx - the current context
	 * @param packageName - the packagename of the app that should be rated
	 * @param dialogText - the text of the dialog that should be displayed
	 * @param dialogMode - the mode of the dialog: {@link #MODE_DIALOG_OK_CLOSE} or {@link #MODE_DIALOG_OK_CLOSE_LATER}
	 * @param rateAfterXCount - the amount of starts before the dialog is displayed
	 */
	private RateMeChecker (Context ctx, String packageName, String dialogText, int dialogMode, int rateAfterXCount) {
		mPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		mRateAfterXStartsCount = rateAfterXCount;
		mDialogText = dialogText;
		mPackageName = packageName;
		mDialogMode = dialogMode;
	}
	
	/**
	 * Get the current instance of the Singleton-Class <i>RateMeChecker</i>
	 * @return the instance of <i>RateMeChecker</i> or <code>null</code> to signal
	 * that <i>RateMeChecker</i> has not been initialized yet
	 * @see #init(Context, String, String, int, int)
	 */
	public static RateMeChecker getInstance() {
		return mInstance;
	}
	
	/**
	 * Initializes the singleton instance of <i>RateMeChecker</i>. After this method is called
	 * you receive an instance of this class by calling {@link #getInstance()}
	 * @param context - the current context
	 * @param packageName - the packagename of the app that should be rated
	 * @param dialogText - the text of the dialog that should be displayed
	 * @param dialogMode - the mode of the dialog: {@link #MODE_DIALOG_OK_CLOSE} or {@link #MODE_DIALOG_OK_CLOSE_LATER}
	 * @param rateAfterXCount - the amount of starts before the dialog is displayed
	 * @return the instance of <i>RateMeChecker</i> you can use
	 * @throws {@link AlreadyInitializedException} if this method was called before.
	 * Note that you should call {@link #getInstance()} to receive the instance of this class.
	 */
	public static RateMeChecker init(Context context, String packageName, String dialogText, int dialogMode, int rateAfterXCount) throws AlreadyInitializedException {
		// Only the first call creates the instance; later calls throw even if their arguments
		// differ.
		if (mInstance != null)
			throw new AlreadyInitializedException("RateMeChecker can only be initilized once! - use getInstance to retrieve the current Instance");
		
		mInstance = new RateMeChecker(context, packageName, dialogText, dialogMode, rateAfterXCount);
		
		return mInstance;
	}
	
	/**
	 * Check if conditions for displaying the rate_me_dialog are true and display it (if enabled)  
	 * @param ctx - context of the activity that wants to display the dialog
	 */
	public void showRateMeDialog (final Context ctx) { 					
		// Stored keys: countstarted, laststartdate (a GMT date string) and isenabled.
		int countStarted = mPreferences.getInt("countstarted", 0);	
		
		String lastStartDate = mPreferences.getString("laststartdate", "");
		boolean isEnabled = mPreferences.getBoolean("isenabled", true);
		Date today = new Date();
		// Local midnight of today, so every call on the same day yields the same date string.
		Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
		
		if (DEBUG) Log.d(TAG, "Countstarted: " + countStarted + " - Laststartdate: " + lastStartDate);
		
		if (isEnabled) {				
			// rateAfterXCount must not be zero, or the modulo throws ArithmeticException. Worked
			// example with 5: over new days the stored count goes 0, 1, 2, 3, 4, 5, 1. The day
			// that reads 5 shows the dialog, and the count becomes 1 right away, so the dialog
			// appears only once that day.
			if ((countStarted % mRateAfterXStartsCount == 0) && (countStarted != 0)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				
				builder.setMessage(mDialogText)
				       .setCancelable(false)
				       .setPositiveButton(YES, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   SharedPreferences.Editor editor = mPreferences.edit();
				   				// Yes and No both disable the dialog permanently.
				   				editor.putBoolean("isenabled", false);
				   				editor.commit();					
				   				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName));
				   			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				   				ctx.startActivity(intent);
				           }
				       })
				       .setNegativeButton(NO, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {				        	   
				        	    SharedPreferences.Editor editor = mPreferences.edit();	
				   				editor.putBoolean("isenabled", false);
				   				editor.commit();	   				   				
				                dialog.cancel();
				           }
				       });
				       
				if (mDialogMode == MODE_DIALOG_OK_CLOSE_LATER)
					builder.setNeutralButton(LATER, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = mPreferences.edit();	
					   		// The click happens after showRateMeDialog has already written the
					   		// next count. Writing 0 overrides that, so the cycle starts again from
					   		// the next new day.
					   		editor.putInt("countstarted", 0); //this will reset the countstarted so that the dialog is displayed again
					   		editor.commit();	 
					   		if (DEBUG) Log.d(TAG, "RateMeChecker postponed! - count started reset to 0");
							dialog.cancel();						
						}
					});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
			
			// The count advances at most once per calendar day. This runs even when the dialog was
			// just shown, before any button is pressed.
			if (!lastStartDate.equals(todayDate.toGMTString())) {
		   		SharedPreferences.Editor editor = mPreferences.edit();
		   		editor.putString("laststartdate", todayDate.toGMTString());		   		
		   		// The modulo keeps the stored count in 1..mRateAfterXStartsCount.
		   		editor.putInt("countstarted", (countStarted % mRateAfterXStartsCount) + 1);
		   		editor.commit();
		   		if (DEBUG) Log.d(TAG, "Increased countstarted to: " + ((countStarted % mRateAfterXStartsCount) + 1) + " - Laststartdate now " + todayDate.toGMTString());
			}
	   	} else {
	   		if (DEBUG) Log.d(TAG, "Ratingdialog disabled!");
	   	}    
	}
	
}
