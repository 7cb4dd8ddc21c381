package at.samsung.powersleep.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import at.samsung.powersleep.R;
import at.samsung.powersleep.widget.ClockWidgetProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {


	public static final String inputFormat = "HH:mm:ss";

	/**
	 * SimpleDateFormat is not thread-safe, so this shared parser must only be used from one thread
	 * at a time.
	 */
	private static SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());

	private static Typeface customLightTypeface = null;
	private static Typeface customBoldTypeface = null;
	
	private static boolean DO_SUBPIXEL_RENDERING = true;

	public static Typeface getLightTypeface(Context context) {
		// Created once from the first caller's assets and cached for the process; later contexts
		// are ignored.
		if (customLightTypeface == null) {
			customLightTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_light));

		}

		return customLightTypeface;
	}

	public static Typeface getBoldTypeface(Context context) {
		if (customBoldTypeface == null) {
			customBoldTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));

		}

		return customBoldTypeface;
	}

	public static void setTypeFace(Typeface typeFace, ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof ViewGroup) {
				// Recurses into nested groups so every TextView in the tree, including subclasses
				// such as Button, gets the face.
				setTypeFace(typeFace, (ViewGroup) v);
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(typeFace);
				// The OR keeps the existing paint flags and only adds subpixel text.
				if (DO_SUBPIXEL_RENDERING) {
					((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
	}
	
	public static void setTypeFace(Typeface typeFace, TextView... views) {
		for(TextView view : views) {
			view.setTypeface(typeFace);
			if (DO_SUBPIXEL_RENDERING) {
				view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			}
		}
	}

	public static boolean isKitKatOrLater() {
		// True from API 19 (KitKat) on.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	public static boolean isHoneycombOrLater() {
		// True from API 11 (Honeycomb) on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}	
	
	public static boolean checkWifiConnection(Context context) {
		boolean isConnected = false;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device has no such network type, which counts as
		// not connected.
		if (mWifi != null && mWifi.isConnected()) {
			isConnected = true;
		}
		return isConnected;
	}

	public static boolean checkMobileNetworkConnection(Context mContext) {
		boolean isConnected = false;
		ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobile != null && mMobile.isConnected()) {
			isConnected = true;
		}
		return isConnected;
	}


	public static Date parseTime(String time) {
		Date date;
		if( time == null) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);
			// The fields are not zero-padded, e.g. 9:5:3, and the lenient default parser still
			// reads them. Only time fields are set, so the result falls on 1 January 1970.
			date = parseDate(hour + ":" + minute + ":" + second);
		} else {
			date = parseDate(time);
		}
		return date;
	}

	public static BitmapDrawable getImage(Context context, int resID) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Method which calculates the displayed picture according to the currently incoming hours and minutes
	 * @return
	 */
	public static int calcCurrentWidgetBackImage (String systemCheck, int hours, int minutes) {

		int index = 0;
		// Any non-null systemCheck ignores the passed hours and minutes and uses the current
		// clock, as does an out-of-range hour or minute.
		if( systemCheck != null || hours < 0 || minutes < 0 || hours > 23 || minutes > 59) {
			Calendar cal = Calendar.getInstance();
			
			minutes = cal.get(Calendar.MINUTE);
			hours = cal.get(Calendar.HOUR_OF_DAY);
		}

		//one widget picture per three hours of the day
		index = (60 * hours + minutes) / 180;
		// Valid times give indexes 0 to 7, one per three hours; e.g. 14:30 is 870 minutes and 870
		// / 180 = 4.
		return getPictureWidget(index);

	}

	/**
	 * Method for setting the app dependent background picture
	 * @param imageView
	 * @param time
	 */
	public static void calcCurrentBackImageTabs (ImageView imageView, String time, Context context) {

		int hours;
		int minutes;
		
		//the system has to calculate the time
		if( time == null) {
			Calendar cal = Calendar.getInstance();
			hours = cal.get(Calendar.HOUR_OF_DAY);
			minutes = cal.get(Calendar.MINUTE);
		} else {
			// A non-null time must hold at least hours and minutes separated by a colon; otherwise
			// the index or the number parsing throws.
			String[] timeParams = time.split(":");
			hours = Integer.valueOf(timeParams[0]);
			minutes = Integer.valueOf(timeParams[1]);
		}
		
		double index = 0;
		// minutes/30 is integer division, so 30 to 59 minutes add half an hour; 14:45 maps to 14.5
		// and 14:29 to 14.0.
		index = (double) hours + (minutes/30 == 1 ? 0.5 : 0);
		int currBackground = getPicture(context, index);
		BitmapDrawable drawableBitmap = getImage(context, currBackground);
		imageView.setImageDrawable(drawableBitmap);

	}

	/**
	 * Method for fetching the picture according to the incoming half-hour index
	 * @param index
	 * @return the drawable resource id
	 */
	public static int getPicture(Context context, double index) {
		int pic = 0;

		// Clamping keeps the index within 0 to 23.5, so the offset index*2 stays within 0 to 47
		// from the first background id, which assumes consecutive ids; e.g. 13.5 gives offset 27.
		if (index < 0) {
			index = 0;
		} 
		
		if(index > 23.5) {
			index = 23.5;
		}
		//first of the half-hourly background drawables
		pic = R.drawable.background_0000 + (int) (index*2);

		return pic;

	}

	public static double getAspectRatio(Context context) {
		DisplayMetrics metricS = context.getResources().getDisplayMetrics();
		double aspectRatio = (double) metricS.heightPixels / metricS.widthPixels;
		// Always returns the long side over the short side, e.g. 1.78 for 1080x1920 in either
		// orientation.
		if(aspectRatio < 1) {
			aspectRatio = (double) metricS.widthPixels /  metricS.heightPixels;
		}
		return aspectRatio;
	}

	/**
	 * Method for fetching the widget-resource and the incoming int
	 * @param index
	 * @return
	 */
	private static int getPictureWidget(int index) {
		int pic = 0;

		// Adding the index to the first id assumes the widget drawables have consecutive resource
		// ids. Indexes above 8 and below 0 map to fixed end images instead.
		if ( index >= 0) {
			if ( index > 8 ) {
				return R.drawable.widget000540;
			} else {
				//first of the widget background drawables
				pic = R.drawable.widget000000 + index;
			}
		} else {
			return R.drawable.widget000000;
		}
		return pic;
	}

	/**
	 * Method, which crops the picture according to the correct measure
	 * @param mContext
	 * @param origBitmap
	 * @return
	 */
	public static Bitmap cropImage(Context mContext, Bitmap origBitmap, int width, int height) {
		DisplayMetrics metricS = null;
		// Non-positive sizes fall back to the screen size minus the status bar, which needs an
		// Activity context.
		if( width <= 0 || height <= 0) {
			metricS = mContext.getResources().getDisplayMetrics();
			height = metricS.heightPixels - getStatusBarHeight(mContext);
			width = metricS.widthPixels;
		}


		Bitmap croppedBmp = null;
		int widthBitmap = origBitmap.getWidth();
		int heightBitmap = origBitmap.getHeight();

		// Scales uniformly to fit the target width, then keeps the top part. For example, a
		// 540x960 bitmap at width 1080 scales to 1080x1920 and is cut to the target height, never
		// taller than the scaled image.
		float xScale = width / (float) widthBitmap;

		Matrix matrix = new Matrix();

		matrix.postScale(xScale, xScale);
		Bitmap scaledBitmap = Bitmap.createBitmap(origBitmap, 0, 0, widthBitmap, heightBitmap, matrix, true);
		croppedBmp =  Bitmap.createBitmap(scaledBitmap, 0, 0, width, Math.min(height, scaledBitmap.getHeight()));	

		return croppedBmp;
	}


	/**
	 * Method for calculation the status bar height on a device
	 * @param mContext
	 * @return
	 */
	public static int getStatusBarHeight(Context mContext) {

		// 25 dp converted to pixels, e.g. 50 px at density 2.0. The cast below requires an
		// Activity context.
		float statusBarHeight = 25;
		DisplayMetrics metricS = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metricS);
		//default -> statusbar dp
		statusBarHeight = statusBarHeight*metricS.density;

		//check isTablet:
		if(isTablet(mContext)) {
			// Medium-density tablets get 0; other tablet densities keep the default.
			int density = mContext.getResources().getDisplayMetrics().densityDpi;
			switch(density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				statusBarHeight = 0;
				break;
			}
		}
		return Math.round(statusBarHeight);
		
	}

	public static boolean isWidgetActive(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when the key has never been written.
		return sharedPrefs.getBoolean("widgetactive", false);
	}

	public static String textDisplayForWidget(String text) {
		// Removes every occurrence, not only a leading one.
		return text.replace("Alarm ", "");
	}
	/**
	 * Private method for computing the correct string to Date
	 * @param date
	 * @return
	 */
	private static Date parseDate(String date) {
		Date date1;
		try {
			date1 = inputParser.parse(date);
		} catch (ParseException e) {
			// An unparseable string yields the epoch instead of an exception, so callers always
			// get a Date.
			date1 = new Date(0);
		}
		return date1;
	}

	/**
	 * Method fir applying the appropriate format to the textviews
	 * @param tv
	 * @param padding
	 * @param size
	 * @param margin
	 */
	public static void setFormat(TextView tv, int padding, int size, int margin) {
		//new layout parameters for resizing the textviews
		tv.setPadding(padding, 0, padding, 0);
		// The size is in scaled pixels (sp).
		tv.setTextSize(size);

		// The cast requires the view to sit in a RelativeLayout.
		RelativeLayout.LayoutParams params = 
				(RelativeLayout.LayoutParams) tv.getLayoutParams();
		params.bottomMargin = margin;
	}

	/**
	 * This method converts the incoming integer and returns either the leading zero for all integer < 10, or simply the integer
	 * 
	 * @param number
	 * @return
	 */
	public static String getLeadingZero(int number) {
		String newNumber = null;
		// Pads only single digits: 7 gives "07", while 42 stays "42".
		if(number < 10) {
			newNumber = "0" + String.valueOf(number);
		} else {
			newNumber = String.valueOf(number);
		}
		return newNumber;
	}

	/**
	 * This method updates the SharedPrefs
	 * @param context
	 * @param label
	 * @param bValue
	 */
	public static void createSharedPreferencesEntry(Context context, String label, Boolean bValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null value removes the key; commit writes synchronously before returning.
		if(bValue != null) {
			editor.putBoolean(label, bValue);
		} else {
			editor.remove(label);
		}

		editor.commit();
	}

	/**
	 * This method updates the SharedPrefs
	 * @param context
	 * @param label
	 * @param sValue
	 */
	public static void createSharedPreferencesEntry(Context context, String label, String sValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(sValue != null) {
			editor.putString(label, sValue);
		} else {
			editor.remove(label);
		}
		editor.commit();
	}

	/**
	 * This method updates the SharedPrefs
	 * @param context
	 * @param label
	 * @param iValue
	 */
	public static void createSharedPreferencesEntry(Context context, String label, Integer iValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(iValue != null) {
			editor.putInt(label, iValue);
		} else {
			editor.remove(label);
		}
		editor.commit();
	}

	/**
	 * This method updates the SharedPrefs
	 * @param context
	 * @param label
	 * @param lValue
	 */
	public static void createSharedPreferencesEntry(Context context, String label, Long lValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(lValue != null) {
			editor.putLong(label, lValue);
		} else {
			editor.remove(label);
		}
		editor.commit();
	}

	/**
	 * This method handles the visibility appropriate to the widget view 
	 * for incoming time
	 * 	 
	 * @param view
	 * @param context
	 * @param ms
	 */	
	public static void setWidgetAlarmView(RemoteViews view, Context context, long ms) {
		//Visible -> .VISIBLE | .GONE | INVISIBLE

		Date date = new Date(ms);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);

		view.setTextViewText(R.id.clock1effect, Utils.getLeadingZero(hours));
		view.setTextViewText(R.id.clock3effect, Utils.getLeadingZero(minutes));

		view.setViewVisibility(R.id.linearLayout1, View.GONE);
		view.setViewVisibility(R.id.linearLayout2, View.VISIBLE);
		view.setViewVisibility(R.id.buttonset, View.GONE);
		view.setViewVisibility(R.id.buttonstop, View.VISIBLE);

		view.setTextViewText(R.id.clockheader, context.getResources().getString(R.string.widget_head));
		view.setTextViewText(R.id.widgettext, context.getResources().getString(R.string.widget_calc));
		// A null check keeps the given alarm hours and minutes for choosing the image.
		int image = Utils.calcCurrentWidgetBackImage(null, hours, minutes);
		if(image != 0) {
			view.setImageViewResource(R.id.backgroundImage, image);
		}

	}


	/**
	 * Method which shows the current system time on the widget view
	 * 
	 * @param view
	 * @param context
	 */
	public static void setWidgetSystemTimeView(RemoteViews view, Context context) {
		view.setViewVisibility(R.id.linearLayout1, View.VISIBLE);
		view.setViewVisibility(R.id.linearLayout2, View.GONE);
		view.setViewVisibility(R.id.buttonset, View.VISIBLE);
		view.setViewVisibility(R.id.buttonstop, View.GONE);

		view.setTextViewText(R.id.remainTime, " ");
		view.setTextViewText(R.id.clockheader, " ");
		view.setTextViewText(R.id.widgettext, " ");

		Calendar cal = Calendar.getInstance();
		int minutes = cal.get(Calendar.MINUTE);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		view.setTextViewText(R.id.clock1, Utils.getLeadingZero(hours));
		view.setTextViewText(R.id.clockseperator, ":");
		view.setTextViewText(R.id.clock3, Utils.getLeadingZero(minutes));

		// Any non-null marker makes the image follow the current clock.
		int image = Utils.calcCurrentWidgetBackImage("system", hours, minutes);
		if(image != 0) {
			view.setImageViewResource(R.id.backgroundImage, image);
		}
	}

	/**
	 * This method updates the clock widget with the given view
	 * 	 
	 * @param context
	 * @param view
	 */
	public static void updateAppWidget(Context context, RemoteViews view) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Updates every placed instance of ClockWidgetProvider at once.
		ComponentName thisWidget = new ComponentName(context.getPackageName(), ClockWidgetProvider.class.getName());

		appWidgetManager.updateAppWidget(thisWidget, view);

	}

	/**
	 * 
	 * @param socialNetwork package of the app to share with
	 * @param content
	 * @param context
	 */
	public static void sendContentToSocialNetwork(String socialNetwork, String content, Context context) {
		Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);
		//MIME of the appIntent		
		appIntent.setType("text/plain");		

		appIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);	

		//Start the share activity of the given app.
		appIntent.setPackage(socialNetwork);		
		// setPackage limits the share to that app; if it is not installed, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(appIntent);
	}


	public static void showDialog(String socialNetwork, Context context) {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		String title = "";
		String content = "";
		String appId =  "";
		if (socialNetwork.equals("facebook")) {
			title = context.getResources().getString(R.string.no_facebook_title); 
			content = context.getResources().getString(R.string.no_facebook_content);
			appId =  context.getResources().getString(R.string.facebook_id);

		} else if (socialNetwork.equals("twitter")) { 
			title = context.getResources().getString(R.string.no_twitter_title);
			content  = context.getResources().getString(R.string.no_twitter_content);
			appId =  context.getResources().getString(R.string.twitter_id);
		} else {
			// Any value other than facebook or twitter falls back to the Google+ texts and id.
			title = context.getResources().getString(R.string.no_googleplus_title);
			content  = context.getResources().getString(R.string.no_googleplus_content);
			appId =  context.getResources().getString(R.string.googleplus_id);
		}

		final String appIdCopy = appId;
		alt_bld.setMessage(content).setCancelable(
				false).setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//open the store app, fall back to the browser
						try {
							// Tries the store app first and falls back to the web page when no
							// activity handles market links.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appIdCopy)));
						} catch(ActivityNotFoundException exc) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appIdCopy)));	
						}
					}
				}).setNegativeButton("Abbrechen",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = alt_bld.create();
		alert.setTitle(title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	/**
	 * This method sets the header spaces according to the display width
	 * @param mContext
	 */
	public static void setHeaderSpaces(Context mContext) {
		float[] mDisplayWidth = getDisplayMetrics(mContext);
		// The width is cast to int before the integer percent math, so 1080 gives 54 left and 75
		// right, truncated rather than rounded.
		Constants.HEADERSPACE_LEFT = (int) mDisplayWidth[0]*5/100;
		Constants.HEADERSPACE_RIGHT= (int) mDisplayWidth[0]*7/100;		

	}

	/**
	 * This method returns an array consisting of two floats, the first one with the width, the second one with the height 
	 * per screen
	 * 
	 * @param mContext
	 * @return
	 */
	public static float[] getDisplayMetrics(Context mContext) {
		DisplayMetrics metricS = mContext.getResources().getDisplayMetrics();
		float[] mDisplayMetrics = new float[2];
		mDisplayMetrics[0] = metricS.widthPixels;
		mDisplayMetrics[1] = metricS.heightPixels;

		return mDisplayMetrics;
	}

	/**
	 * This method inits all needed values for main segment into a constant container
	 * @param mContext
	 */
	public static void setValues(Context mContext) {

		DisplayMetrics metricS = mContext.getResources().getDisplayMetrics();

		float mDisplayWidth = metricS.widthPixels;
		float mDisplayHeight = metricS.heightPixels;

		//Main Clock
		Constants.MAIN_CIRCLE_CENTER_X = (float) Math.floor(mDisplayWidth/2);
		// Everything below is derived from these main circle values, so they must be set first.
		// For a width of 1080, centre X is 540, centre Y is 540*350/270 = 700 and the radius is
		// 540*205/270 = 410.
		Constants.MAIN_CIRCLE_CENTER_Y = Math.round(Constants.MAIN_CIRCLE_CENTER_X*350/270);
		Constants.MAIN_CIRCLE_RADIUS = Math.round(Constants.MAIN_CIRCLE_CENTER_X*205/270);

		//Balls
		Constants.ALARM_SETTER_CENTER_X = Constants.MAIN_CIRCLE_CENTER_X-Constants.MAIN_CIRCLE_RADIUS;
		Constants.ALARM_SETTER_CENTER_Y = Constants.MAIN_CIRCLE_CENTER_Y;
		// Ball radii are 5 and 4 percent of the width: 54 and 43 px at width 1080. The setter
		// centre above lies on the circle's left edge, 540 - 410 = 130.
		Constants.ALARM_SETTER_RADIUS_BIG = Math.round(5*mDisplayWidth/100);
		Constants.ALARM_SETTER_RADIUS_SMALL = Math.round(4*mDisplayWidth/100);

		//Outer and Inner circle regions for pointer
		Constants.OUTER_CIRCLE_REGION_RADIUS = Constants.MAIN_CIRCLE_RADIUS + Math.round(Constants.MAIN_CIRCLE_RADIUS*25f/100f);

		// Together with the outer radius above, the pointer region spans 70 to 125 percent of the
		// radius; for radius 410 that is 287 to 513.
		Constants.INNER_CIRCLE_REGION_RADIUS = Constants.MAIN_CIRCLE_RADIUS - Math.round(Constants.MAIN_CIRCLE_RADIUS*30f/100f);

		//Stroke widths
		Constants.MAIN_CIRCLE_STROKE = (float) (mDisplayWidth*0.8/100);
		Constants.MAIN_CIRCLE_STROKE_SHADOW = (float) (mDisplayWidth*0.9/100);

		// Unlike the rest, this uses the height: 36 percent, e.g. 691.2 for a height of 1920.
		Constants.MAIN_CIRCLE_CENTER_Y_STAT = mDisplayHeight*36/100;
	}

	/**
	 * Method for displaying a dialog which informs that no results are at hand
	 * @param context
	 */
	public static void showErrorDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.no_results_to_share)
				.setCancelable(false)
				.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static boolean isTablet(Context context) {
		// Counts both large and extra-large screens as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

	}

	/**
	 * This method returns the countdown as specified string according to the calculations
	 * @param ctx
	 * @param millisUntilFinished
	 * @return
	 */
	public static String getCountDownString(Context ctx, long millisUntilFinished) {
		// Splits the remaining time into whole units; e.g. 90061000 ms gives 1 day, 1 hour, 1
		// minute and 1 second. Minutes and seconds appear only when there are no whole days, and
		// seconds only when under two minutes remain.
		long countDays = millisUntilFinished / (24 * 3600000);
		long countHours = (millisUntilFinished % (24 * 3600000)) / (3600000);
		long countMinutes = (millisUntilFinished % (3600000)) / (60 * 1000);
		long countSeconds = (millisUntilFinished % (60 * 1000)) / (1000);

		StringBuilder time = new StringBuilder();
		time.append(ctx.getString(R.string.info_remainingtime) + " " );			

		//days:
		if(countDays > 1) {
			time.append(countDays).append(" " + ctx.getString(R.string.info_days));
		} else if (countDays == 1) {
			time.append(countDays).append(" " + ctx.getString(R.string.info_day));
		}

		//hours
		if(countHours > 1) {	
			if (countDays != 0) {
				time.append(", ").append(countHours).append(" " + ctx.getString(R.string.info_hours) + " ");
			} else {
				time.append(countHours).append(" " + ctx.getString(R.string.info_hours));
			}
		} else if (countHours == 1) {
			if (countDays != 0) {
				time.append(", ").append(countHours).append(" " + ctx.getString(R.string.info_hour) + " ");
			} else {
				time.append(countHours).append(" " + ctx.getString(R.string.info_hour));
			}

		}

		//only if no days appeared
		if(countDays == 0) {	

			//minutes
			if(countMinutes > 1) {
				if (countHours != 0) {
					time.append(", ").append(countMinutes).append(" " + ctx.getString(R.string.info_minutes) + " ");		
				} else {
					time.append(countMinutes).append(" " + ctx.getString(R.string.info_minutes));
				}
			} else if(countMinutes == 1){
				if(countHours != 0) {
					time.append(", ").append(countMinutes).append(" " + ctx.getString(R.string.info_minute) + " ");
				} else {
					time.append(countMinutes).append(" " + ctx.getString(R.string.info_minute));
				}

			}

			//seconds
			if(countHours == 0 && countMinutes == 0) {
				if(countSeconds == 1) {
					time.append(countSeconds).append(" " + ctx.getString(R.string.info_second));
				} else {
					time.append(countSeconds).append(" " + ctx.getString(R.string.info_seconds));
				}
			} else if (countHours == 0 && countMinutes == 1) {
				if(countSeconds == 1) {
					time.append(", ").append(countSeconds).append(" " + ctx.getString(R.string.info_second));
				} else {
					time.append(", ").append(countSeconds).append(" " + ctx.getString(R.string.info_seconds));
				}
			}
		}
		return time.toString();
	}


}
