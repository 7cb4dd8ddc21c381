/*
 * Runs the main alarm screen: a large hh:mm clock set by arrow taps, vertical flings on the digits
 * or a circular seek bar that spans twelve hours in milliseconds with a separate AM/PM flag, over
 * a background picture that cross-fades per half hour. In simple mode, setting the time stores a
 * one-shot alarm through the alarm provider, starts a minute countdown and resumes the background
 * computation inherited from BaseBoincActivity. A fired alarm arrives through the launch intent or
 * a scan in onResume and switches the screen to stop and snooze. updateClockScreen is the shared
 * step most paths end in: it reads the advanced and manual preferences, mAlarmInstance and whether
 * any alarm is enabled, then opens or locks the clock setter and picks one of three info panels.
 * The start/stop button's label doubles as state, since setAlarm and onFling compare it to decide
 * what a press or fling does.
 */
package at.samsung.powersleep;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.samsung.powersleep.alarm.Alarm;
import at.samsung.powersleep.alarm.AlarmAdapter;
import at.samsung.powersleep.alarm.AlarmInstance;
import at.samsung.powersleep.alarm.AlarmStateManager;
import at.samsung.powersleep.boinc.Controller;
import at.samsung.powersleep.core.CalcStatusView;
import at.samsung.powersleep.core.Constants;
import at.samsung.powersleep.core.CustomStrokeTextView;
import at.samsung.powersleep.core.Utils;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.facebook.AppEventsLogger;
import com.facebook.widget.FacebookDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldatro.android.lib.gcm.NousGCM;

import edu.berkeley.boinc.client.ClientStatus;
import edu.berkeley.boinc.client.DeviceStatus;
import edu.berkeley.boinc.rpc.GlobalPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for several sources: GestureDetector callbacks (only onFling does
 * work), the fade animations of the two start texts, the circular seek bar's progress and pointer
 * callbacks, and the loader that feeds the alarm cursor to mAlarmAdapter.
 */
public class ClockSetActivity extends BaseBoincActivity implements GestureDetector.OnGestureListener,
        Animation.AnimationListener, CircularSeekBar.OnCircularSeekBarChangeListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ClockSetActivity";

    /**
     * The four INFO_ values choose which info panel showInfo makes visible; INFO_NOTHING hides all
     * three.
     */
    private static final int INFO_NOTHING = 0;

    private static final int INFO_RESULT = 1;

    private static final int INFO_START = 2;

    private static final int INFO_STATUS = 3;

    /**
     * The STATUS_ codes are passed with a message to both CalcStatusView instances through
     * showBoincComputingState.
     */
    public static final int STATUS_DISABLED = 0;

    public static final int STATUS_COMPUTING = 1;

    public static final int STATUS_NEEDS_POWER_PLUG = 2;

    public static final int STATUS_CHARGING = 3;

    public static final int STATUS_NOT_CONNECTED = 4;

    public static final int STATUS_WAIT_FOR_CPU = 5;

    /**
     * Used twice: as the minimum charge percentage written into the computation preferences in
     * onResume, and as the battery threshold below which boincStatusChanged reports charging
     * instead of a detailed suspend reason.
     */
    public static final int BATTERY_LEVEL = 80;

    /**
     * In milliseconds; it is both the cross-fade length in startTransition and the window during
     * which calcCurrentBackImage drops non-forced background changes.
     */
    public static final int TRANSITION_DURATION = 500;

    private Context mContext;

    /**
     * Static and reassigned in each onCreate. The digit text is the source of truth for the chosen
     * time: setAlarm, the fling and arrow handlers and updateAlarmValue all parse it back with
     * Integer.valueOf, so it must only ever hold digits.
     */
    public static CustomStrokeTextView mClockViewHours, mClockViewMinutes;

    private CustomStrokeTextView mClockViewSep;

    /**
     * Countdown text written by setTimer and blanked to a single space when a countdown ends or is
     * cancelled.
     */
    private static TextView mRemainingTime;

    private TextView mStartInfo1, mStartInfo2;

    private CircularSeekBar mCircularSeekBar;

    private Button mButtonStartStop, mButtonSnooze;

    /**
     * mClockPointer is the pulsing dot that resetPadding places over the seek bar's pointer;
     * mClockHelper is a square sized around the dial in onCreate.
     */
    private ImageView mClockPointer, mPolyUpHours, mPolyUpMinutes, mPolyDownMinutes, mPolyDownHours, mBackgroundImage,
            mClockHelper;

    /**
     * fadeIn and fadeOut are shared by both start texts; onAnimationEnd tells them apart through
     * getAnimation.
     */
    private Animation animPulsDot, fadeIn, fadeOut;

    private CalcStatusView mCalcStatusManualView, mCalcStatusAlarmsView;

    /**
     * Non-null exactly while the start-text cross-fade loop is running; startCrossFade and
     * stopCrossFade use it as the guard.
     */
    private Handler mStartInfoHandler;

    /**
     * The alarm instance this screen is showing as fired or snoozed, or the one named by the
     * launch intent; null when none is tracked. stopAlarm clears it only after the screen has been
     * updated from it.
     */
    private AlarmInstance mAlarmInstance;

    private View mManualCalcView, mAdvancedAlarmView;

    private AlarmAdapter mAlarmAdapter;

    private SlidingMenu mMenu;

    private SharedPreferences mPrefs;

    /**
     * "clock1" selects the hours and "clock2" the minutes in setTimeUp and setTimeDown; it is null
     * until a digit or arrow is touched, and every caller sets it first.
     */
    private String touchedView = null;

    private SoundPool soundPool;

    private int clickSoundId;

    private Vibrator mVibrator;

    private LinearLayout mResultBox, mClockView;

    /**
     * Set false by setTimeUp and true by setTimeDown.
     */
    private boolean clockwise = true;

    /**
     * Screen height divided by width, from onCreate; below 1.7 several sizes in onCreate use their
     * smaller variants. A 1080 by 1920 screen gives about 1.78.
     */
    private static double ratio;

    private int clockMargin, density;

    /**
     * The activity window, used to add and clear the lock screen flags in alarmFired, stopAlarm
     * and setSnooze.
     */
    private static Window window;

    /**
     * In-memory copy of the manualCalculation preference, starting false; setManualCalculation
     * acts only when the new value differs from it.
     */
    private boolean doManualComputation = false;

    public static boolean animationActive;

    /**
     * Light typeface loaded in onCreate and applied to most text views there.
     */
    public static Typeface fontLight;

    /**
     * From Utils.getDisplayMetrics: index 0 is read as screen width and index 1 as height.
     */
    private float[] metrics;

    /**
     * Reacts to the alarm-changed broadcast only while mAlarmInstance is null. With alarmSet true
     * it locks the clock setter in simple mode, leaving it open in advanced mode, then shows the
     * earliest pending instance's time and starts a countdown to it; with alarmSet false it
     * reopens the setter. Registered in onCreate and unregistered in onDestroy, so it also runs
     * while the activity is stopped.
     */
    private BroadcastReceiver mAlarmChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, TAG + " - Broadcast Receiver - " + action);

            if (action.equals("at.samsung.powersleep.intent.action.ALARM_CHANGED") && null == mAlarmInstance) {
                boolean alarmSet = intent.getBooleanExtra("alarmSet", false);
                if (alarmSet) {
                    if (!mPrefs.getBoolean("advancedAlarmActivated", false)) {
                        disableClockSetter();
                    }
                    AlarmInstance ai = getNextAlarmInstance();
                    if (ai != null) {
                        setTime(ai.mHour, ai.mMinute);
                        // Milliseconds from now to the alarm; an alarm at 07:00 read at 06:30
                        // gives 1,800,000.
                        long diff = ai.getAlarmTime().getTimeInMillis() - System.currentTimeMillis();
                        setTimer(diff);
                    }
                } else {
                    Log.v("PowerSleep", "ENABLE: " + mAlarmInstance);
                    enableClockSetter();
                }
            }
        }
    };

    /**
     * Builds the whole screen in one pass: inflates the two side menus, sizes fonts, background
     * and dial from the display metrics, wires the arrow, digit, seek bar and share handlers, then
     * registers for push and alarm broadcasts. parseIntent runs last because a fired alarm calls
     * alarmFired, which needs every view to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_clock_set);

        // Both menu layouts are inflated without a parent; the SlidingMenu becomes their container
        // below.
        mManualCalcView = getLayoutInflater().inflate(R.layout.manual_calculation, null);
        mAdvancedAlarmView = getLayoutInflater().inflate(R.layout.advanced_alarms, null);
        int aavPaddingLeft = getResources().getDimensionPixelOffset(
                R.dimen.paddingAdvancedAlarmsListLeft);
        int aavPaddingRight = getResources().getDimensionPixelOffset(
                R.dimen.paddingAdvancedAlarmsListRight);
        mAdvancedAlarmView.findViewById(R.id.advancedAlarmListLayout).setPadding(aavPaddingLeft,
                0, aavPaddingRight, 0);

        // calc status view manual calc
        mCalcStatusManualView = (CalcStatusView) mManualCalcView.findViewById(R.id.calcStatusView);
        // The manual menu's status view gets its warning views, the warning message and icons; the
        // main screen's view below only gets the warning views.
        mCalcStatusManualView.setWarningWifiMessage(mManualCalcView.findViewById(R.id.wifiWarning));
        mCalcStatusManualView
                .setWarning3GMessage(mManualCalcView.findViewById(R.id.mobileMessage));

        mCalcStatusManualView.setShowWarningMessage(true);
        // Twice the text size on tablets.
        mCalcStatusManualView.setFontSize(Utils.isTablet(this) ? 40 : 20);
        mCalcStatusManualView.setShowIcons(true);

        // calc status view alarm set
        mCalcStatusAlarmsView = (CalcStatusView) findViewById(R.id.calcStatusView1);
        mCalcStatusAlarmsView.setWarningWifiMessage(findViewById(R.id.wifiWarning));
        mCalcStatusAlarmsView.setWarning3GMessage(findViewById(R.id.mobileMessage));

        if (Utils.isTablet(this)) {
            mCalcStatusAlarmsView.setFontSize(24);
        }

        // The second result line is dropped on low-density phones and on any screen under 500
        // pixels high.
        if (((DisplayMetrics.DENSITY_LOW == getResources().getDisplayMetrics().densityDpi) && (!Utils
                .isTablet(mContext)))
                || (getResources().getDisplayMetrics().heightPixels < 500)) {
            findViewById(R.id.resultMessage2).setVisibility(View.GONE);
        }

        // configure the SlidingMenu
        mMenu = new SlidingMenu(this);
        // The menu gets both a primary menu, the manual computation view, and a secondary one, the
        // advanced alarm view, further down.
        mMenu.setMode(2);
        mMenu.setTouchModeAbove(1);
        mMenu.setTouchModeBehind(1);
        mMenu.setSecondaryTouchModeBehind(0);
        mMenu.setFadeDegree(0.55f);
        mMenu.setShadowDrawable(R.drawable.shadow);
        mMenu.setShadowWidth(60);
        mMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        mMenu.setBehindOffset(0);
        // Converts 55 dp to pixels for the secondary menu's behind offset: at 320 dpi this is 55 ×
        // 320 / 160 = 110 px.
        mMenu.setSecondaryBehindOffset((int) (55 * (float) getResources().getDisplayMetrics().densityDpi / 160));
        mMenu.setBehindScrollScale(0.125f);
        mMenu.attachToActivity(this, 0);
        mMenu.setMenu(mManualCalcView);
        mMenu.setSecondaryMenu(mAdvancedAlarmView);

        // Touches on these views are excluded from the menu's swipe handling, so pressing the
        // start button or a warning is not taken as a drag.
        mMenu.addIgnoredView(mManualCalcView.findViewById(R.id.manualStartingCalcStart));
        mMenu.addIgnoredView(mManualCalcView.findViewById(R.id.wifiWarning));
        mMenu.addIgnoredView(mManualCalcView.findViewById(R.id.mobileMessage));

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        Utils.setValues(mContext);

        // Loader id 0 leads to onCreateLoader, whose alarm cursor is handed to mAlarmAdapter in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        // Kept in a static field for the lock screen flags set when an alarm fires.
        window = this.getWindow();
        mBackgroundImage = (ImageView) findViewById(R.id.background);

        // load animation effects
        animPulsDot = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dot_grow);

        ExpandableListView alarmListView = (ExpandableListView) mAdvancedAlarmView
                .findViewById(R.id.advancedAlarmList);
        mAlarmAdapter = new AlarmAdapter(this, alarmListView);
        alarmListView.setAdapter(mAlarmAdapter);

        // load Display metrics to adjust picture sizes etc.
        metrics = Utils.getDisplayMetrics(mContext);
        density = getResources().getDisplayMetrics().densityDpi;

        // The first background picture is decoded only to size the image view: its height scales
        // by the same factor that stretches its width to the screen. A 720 × 1280 picture on a
        // 1080-pixel-wide screen gives a factor of 1.5 and a height of 1920.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                Utils.getPicture(this, 0.0));
        float factorPicture = metrics[0] / bitmap.getWidth();
        FrameLayout.LayoutParams layoutParms = (FrameLayout.LayoutParams) mBackgroundImage.getLayoutParams();
        layoutParms.width = (int) metrics[0];
        layoutParms.height = (int) (bitmap.getHeight() * factorPicture);

        mButtonSnooze = (Button) findViewById(R.id.buttonSnooze);
        mButtonStartStop = (Button) findViewById(R.id.buttonSetAlarm);

        fontLight = Utils.getLightTypeface(this);

        float mScreenWidth = metrics[0];
        float mScreenHeight = metrics[1];

        // calculate height to width ratio of screen
        ratio = mScreenHeight / mScreenWidth;

        // set fonts for menus and buttons
        Utils.setTypeFace(fontLight, (ViewGroup) mManualCalcView);
        Utils.setTypeFace(fontLight, (ViewGroup) mMenu.getSecondaryMenu());
        Utils.setTypeFace(fontLight, (TextView) mAdvancedAlarmView
                .findViewById(R.id.advancedAlarmHeaderTextView));
        Utils.setTypeFace(fontLight, mButtonSnooze, mButtonStartStop);
        Utils.setTypeFace(fontLight, mCalcStatusAlarmsView);

        // Default sizes; the checks below overwrite them in order, so a later matching test wins.
        int mStartDateTextSize = 18;
        int mClockTextSize = 80;
        int mRemainTimeTextSize = 13;

        if (!Utils.isTablet(this)) {
            // set fontsize to clocks
            if (mScreenWidth < 260) {
                mStartDateTextSize = 10;
            }
            // The phone checks overlap: a 240-pixel screen first gets 10 from the under-260 test
            // and then 12 from this one, while exactly 320 ends at 10 and 11 because its own test
            // runs afterwards.
            if (mScreenWidth < 480) {
                mStartDateTextSize = 12;
                mRemainTimeTextSize = 11;
            }
            if (mScreenWidth == 320) {
                mStartDateTextSize = 10;
                mRemainTimeTextSize = 11;
            }
            if (mScreenWidth > 700) {
                mClockTextSize = 86;
                mStartDateTextSize = 19;
            }
            if (mScreenWidth > 1000) {
                mClockTextSize = 86;
                mStartDateTextSize = 19;
            }
        } else {
            // Tablets use the larger sizes, reduced again on high-density tablets at most 600
            // pixels wide.
            mStartDateTextSize = 25;
            mClockTextSize = 150;
            mRemainTimeTextSize = 16;
            mButtonStartStop.setTextSize(28.0f);
            mButtonStartStop.setPadding(15, 4, 15, 4);
            mButtonSnooze.setTextSize(28.0f);
            mButtonSnooze.setPadding(15, 4, 15, 4);
            if ((density == DisplayMetrics.DENSITY_HIGH) && (mScreenWidth <= 600)) {
                mStartDateTextSize = 16;
                mClockTextSize = 100;
                mRemainTimeTextSize = 14;
                mButtonStartStop.setTextSize(24.0f);
                mButtonSnooze.setTextSize(24.0f);
            }
        }

        mClockViewHours = (CustomStrokeTextView) findViewById(R.id.clock1);
        mClockViewHours.setTextSize(mClockTextSize);
        mClockViewMinutes = (CustomStrokeTextView) findViewById(R.id.clock3);
        mClockViewMinutes.setTextSize(mClockTextSize);
        mClockViewSep = (CustomStrokeTextView) findViewById(R.id.clockseperator);
        // The separator is drawn ten units smaller than the digits.
        mClockViewSep.setTextSize(mClockTextSize - 10);
        Utils.setTypeFace(fontLight, mClockViewHours, mClockViewMinutes, mClockViewSep);

        // Vertical center of the dial in pixels, shared by the clock text, helper image and seek
        // bar positioning below.
        clockMargin = (int) Constants.MAIN_CIRCLE_CENTER_Y;

        // center of clock
        mClockView = (LinearLayout) findViewById(R.id.clockdisplay);
        // measure(0, 0) asks for the natural size before layout; the top padding then centers the
        // clock text on the dial center. With a center at 400 and a text height of 120 the padding
        // is 340.
        mClockView.measure(0, 0);
        int clockViewHeight = mClockView.getMeasuredHeight();

        FrameLayout mClockContainer = (FrameLayout) findViewById(R.id.clockContainer);
        int padding = clockMargin - (clockViewHeight / 2);
        mClockContainer.setPadding(0, padding, 0, 0);

        // get arrows layouts up / down
        mPolyUpHours = (ImageView) findViewById(R.id.polyup1);
        mPolyUpMinutes = (ImageView) findViewById(R.id.polyup2);
        mPolyDownHours = (ImageView) findViewById(R.id.polydown1);
        mPolyDownMinutes = (ImageView) findViewById(R.id.polydown2);

        mStartInfo1 = (TextView) findViewById(R.id.startInfo1);
        mStartInfo2 = (TextView) findViewById(R.id.startInfo2);
        mStartInfo1.setTypeface(fontLight);
        mStartInfo2.setTypeface(fontLight);

        // Under 700 pixels wide the start texts are three units larger than the date size, except
        // under 250 where the plain size is kept; 700 and wider uses the plain size.
        if (mScreenWidth < 700) {
            mStartInfo1.setTextSize(mStartDateTextSize + 3);
            mStartInfo2.setTextSize(mStartDateTextSize + 3);
            if (mScreenWidth < 250) {
                mStartInfo1.setTextSize(mStartDateTextSize);
                mStartInfo2.setTextSize(mStartDateTextSize);
            }
        } else {
            mStartInfo1.setTextSize(mStartDateTextSize);
            mStartInfo2.setTextSize(mStartDateTextSize);
        }

        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
        fadeIn.setAnimationListener(this);
        fadeOut.setAnimationListener(this);

        mResultBox = (LinearLayout) findViewById(R.id.resultbox);
        // Short screens get a 2-pixel bottom margin; 480 × 800 high-density screens have theirs
        // capped at 10.
        if (mScreenHeight < 500) {
            ViewGroup.MarginLayoutParams resultParms = (ViewGroup.MarginLayoutParams) mResultBox
                    .getLayoutParams();
            resultParms.bottomMargin = 2;
        } else if ((mScreenWidth <= 480) && (mScreenHeight <= 800) && (density == DisplayMetrics.DENSITY_HIGH)) {
            ViewGroup.MarginLayoutParams resultParms = (ViewGroup.MarginLayoutParams) mResultBox
                    .getLayoutParams();
            if (resultParms.bottomMargin > 10) {
                resultParms.bottomMargin = 10;
            }
        }

        TextView mResultMessage1 = (TextView) findViewById(R.id.resultMessage1);
        mResultMessage1.setTypeface(fontLight);
        // With a ratio under 1.7 the first result line uses 17, or 12 on 480 × 800 high density;
        // any screen under 500 high uses 12 regardless.
        if (ratio < 1.7) {
            if ((mScreenWidth == 480) && (mScreenHeight == 800)
                    && (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)) {
                mResultMessage1.setTextSize(12.0f);
            } else {
                mResultMessage1.setTextSize(17.0f);
            }
        }
        if (mScreenHeight < 500) {
            mResultMessage1.setTextSize(12.0f);
        }

        TextView mResultMessage2 = (TextView) findViewById(R.id.resultMessage2);
        mResultMessage2.setTypeface(fontLight);
        if ((mScreenWidth == 480) && (mScreenHeight == 800)
                && (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)) {
            mResultMessage2.setTextSize(12.0f);
        }

        mClockPointer = (ImageView) findViewById(R.id.dot);

        mClockHelper = (ImageView) findViewById(R.id.clockhelper);
        FrameLayout.LayoutParams paramsClockHelper = (FrameLayout.LayoutParams) mClockHelper
                .getLayoutParams();
        // The helper image is a square around the dial: twice the radius plus 110, plus 80 when
        // the ratio is under 1.7, plus 50 when such a screen is also under 480 wide; widths over
        // 1000 always get plus 165. The top margin centers it on MAIN_CIRCLE_CENTER_Y, so a center
        // of 400 and a height of 510 give 145.
        paramsClockHelper.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 110);
        paramsClockHelper.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 110);
        if (ratio < 1.7) {
            paramsClockHelper.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 80);
            paramsClockHelper.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 80);
            if (mScreenWidth < 480) {
                paramsClockHelper.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 50);
                paramsClockHelper.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 50);
            }
        }
        if (mScreenWidth > 1000) {
            paramsClockHelper.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 165);
            paramsClockHelper.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 165);
        }
        paramsClockHelper.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y - (paramsClockHelper.height / 2));

        mCircularSeekBar = (CircularSeekBar) findViewById(R.id.circle2);
        FrameLayout.LayoutParams paramsSeekBar = (FrameLayout.LayoutParams) mCircularSeekBar
                .getLayoutParams();
        // The seek bar is a square of side twice the radius plus 100 whose top sits the radius
        // plus 50 above the dial center, so its middle lands exactly on MAIN_CIRCLE_CENTER_Y.
        paramsSeekBar.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y
                - Constants.MAIN_CIRCLE_RADIUS - 50);
        paramsSeekBar.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 100);
        paramsSeekBar.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 100);
        mCircularSeekBar.setLayoutParams(paramsSeekBar);
        // Progress is in milliseconds over twelve hours: 12 × 60 × 60 × 1000 = 43,200,000. AM or
        // PM travels separately through setAmPm.
        mCircularSeekBar.setMax(43200000);
        mCircularSeekBar.setCircleRadius((int) Constants.MAIN_CIRCLE_RADIUS);

        // The track is half-transparent white and the progress arc fully transparent, so no filled
        // arc is drawn.
        int startColor = Color.parseColor("#80FFFFFF");
        int endColor = Color.parseColor("#00FFFFFF");

        mCircularSeekBar.setCircleColor(startColor);
        mCircularSeekBar.setCircleProgressColor(endColor);

        mCircularSeekBar.setPointerColor(Color.WHITE);
        mCircularSeekBar.setPointerAlphaOnTouch(255);
        mCircularSeekBar.setPointerHaloColor(Color.WHITE);
        mCircularSeekBar.setPointerAlpha(255);

        // The activity receives progress, pointer and clock callbacks; the digits are updated
        // through updateClock, not onProgressChanged.
        mCircularSeekBar.setOnSeekBarChangeListener(this);

        // Each arrow sets touchedView before calling setTimeUp or setTimeDown, which read it to
        // pick hours or minutes; loadEffects then plays feedback and syncs the dial and
        // background.
        mPolyUpHours.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                touchedView = "clock1";
                setTimeUp();
                loadEffects();
            }
        });

        mPolyUpMinutes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                touchedView = "clock2";
                setTimeUp();
                loadEffects();
            }
        });

        mPolyDownHours.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                touchedView = "clock1";
                setTimeDown();
                loadEffects();
            }
        });

        mPolyDownMinutes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                touchedView = "clock2";
                setTimeDown();
                loadEffects();
            }
        });

        mRemainingTime = (TextView) findViewById(R.id.remainTime);
        mRemainingTime.setTypeface(fontLight);
        mRemainingTime.setTextSize(mRemainTimeTextSize);

        // Each digit has its own detector. The listener records which digit was touched and always
        // returns true, so the move and up events that make up a fling keep reaching the detector
        // whatever onDown returns.
        final GestureDetector gestureScanner = new GestureDetector(mContext, this);
        mClockViewHours.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                touchedView = "clock1";
                gestureScanner.onTouchEvent(event);
                return true;
            }
        });

        final GestureDetector gestureScanner1 = new GestureDetector(mContext, this);
        mClockViewMinutes.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                touchedView = "clock2";
                gestureScanner1.onTouchEvent(event);
                return true;
            }
        });

        // add sound effect
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        clickSoundId = soundPool.load(this, R.raw.click_sound, 1);

        // add vibrator
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        final String mShareContent = getResources().getString(R.string.share_text);

        ImageView mFacebook = (ImageView) findViewById(R.id.facebook);
        // Every share button vibrates for 50 ms but does nothing more when the betatest resource
        // is true. Otherwise the SDK share dialog is used if the device supports it, and
        // Utils.showDialog is shown when it does not.
        mFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                                ClockSetActivity.this).setLink("http://powersleep.example/")
                                .setDescription(mShareContent).setName("PowerSleep").build();
                        shareDialog.present();
                    } else {
                        Utils.showDialog("facebook", mContext);
                    }
                }
            }
        });

        ImageView mTwitter = (ImageView) findViewById(R.id.twitter);
        mTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    // If sendContentToSocialNetwork throws ActivityNotFoundException, a dialog
                    // keyed to that network is shown and the message logged.
                    try {
                        Utils.sendContentToSocialNetwork("com.twitter.android", mShareContent,
                                mContext);
                    } catch (ActivityNotFoundException e) {
                        Utils.showDialog("twitter", mContext);
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        });

        ImageView mGooglePlus = (ImageView) findViewById(R.id.googleplus);
        mGooglePlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    try {
                        Utils.sendContentToSocialNetwork("com.google.android.apps.plus",
                                mShareContent, mContext);
                    } catch (ActivityNotFoundException e) {
                        Utils.showDialog("googleplus", mContext);
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        });

        // Push registration runs on every onCreate, enabled by the prefPush preference, which
        // defaults to true.
        registerPush(this);

        IntentFilter filter = new IntentFilter("at.samsung.powersleep.intent.action.ALARM_CHANGED");
        registerReceiver(mAlarmChangedReceiver, filter);

        // Reads alarm data and any push message from the launching intent.
        parseIntent(getIntent());
    }

    /**
     * Registers for push messages with the sender id resource and names this activity as the class
     * to start; the bundle a message carries is read back in parseIntent under nous.gcm.bundle.
     */
    private void registerPush(Context context) {
        boolean pushAllowed = mPrefs.getBoolean("prefPush", true);
        new NousGCM.Registration(this, getString(R.string.gcm_sender_id)).pushEnabled(pushAllowed).appName("Power Sleep")
                .notificationsDrawableId(R.drawable.ic_launcher_ps)
                .classStartedbyBundle(ClockSetActivity.class).debugMode(true)
                .fakeBundleIdentifier("at.samsung.powersleep").register();
    }

    /**
     * Push message text taken from an intent, shown once in an OK dialog by onResume and then
     * cleared.
     */
    private String gcmMessage;

    /**
     * A null intent only resets the clock to now. Intent data is turned into an instance id and
     * looked up; mAlarmInstance is replaced by the result even when the lookup yields null, and
     * alarmFired runs only when the instance's state is at or above FIRED_STATE.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            setTime(new Date().getTime());
        } else {
            if (intent.getData() != null) {
                long id = AlarmInstance.getId(intent.getData());
                mAlarmInstance = AlarmInstance.getInstance(getContentResolver(), id);
                if (mAlarmInstance != null && mAlarmInstance.mAlarmState >= AlarmInstance.FIRED_STATE) {
                    Log.v(TAG, "Displaying alarm for instance: " + mAlarmInstance);
                    alarmFired();
                }
            }

            // The message is kept only when the bundle exists and holds a non-null message string;
            // otherwise an earlier gcmMessage stays.
            Bundle gcmBundle = intent.getBundleExtra("nous.gcm.bundle");
            if ((gcmBundle != null) && (gcmBundle.getString("nous.gcm.notification.message") != null)) {
                gcmMessage = gcmBundle.getString("nous.gcm.notification.message");
            }
        }
    }

    /**
     * A new intent for the running activity goes through the same parsing; the following onResume
     * shows any push message it brought.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Re-synchronises the screen with stored state each time the activity comes forward: picks up
     * a fired or snoozed instance, applies the manual and advanced preferences, shows a pending
     * push message, writes computation preferences, turns a stored alarmtime into a real alarm,
     * then sets the displayed time and calls updateClockScreen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mAlarmInstance == null) {
            // A null selection loads every instance. A fired one wins over a snoozed one even if
            // the snoozed one comes first in the list; with neither, the display takes the first
            // instance's time without tracking it.
            List<AlarmInstance> alarms = AlarmInstance.getInstances(getContentResolver(), null);
            if (alarms != null && alarms.size() > 0) {
                // alarm state 5: fired, 4: snoozed
                for (AlarmInstance alarm : alarms) {
                    if (alarm.mAlarmState == AlarmInstance.FIRED_STATE) {
                        mAlarmInstance = alarm;
                        alarmFired();
                        break;
                    }
                }
                if (mAlarmInstance == null) {
                    for (AlarmInstance alarm : alarms) {
                        if (alarm.mAlarmState == AlarmInstance.SNOOZE_STATE) {
                            mAlarmInstance = alarm;
                            updateClockScreen(false);
                            break;
                        }
                    }
                }
                if (mAlarmInstance == null) {
                    setTime(alarms.get(0).mHour, alarms.get(0).mMinute);
                }
            } else {
                // No instances at all: show the current time.
                setTime(new Date().getTime());
            }
        }

        // On the first resume this only acts when the preference is true, since
        // doManualComputation starts false.
        setManualCalculation(mPrefs.getBoolean("manualCalculation", false));

        // Advanced mode swaps the activation prompt for the alarm list in the secondary menu.
        if (mPrefs.getBoolean("advancedAlarmActivated", false)) {
            mAdvancedAlarmView.findViewById(R.id.advancedAlarmActivateView).setVisibility(
                    View.GONE);
            mAdvancedAlarmView.findViewById(R.id.advancedAlarmListLayout).setVisibility(
                    View.VISIBLE);
        } else {
            mAdvancedAlarmView.findViewById(R.id.advancedAlarmActivateView).setVisibility(
                    View.VISIBLE);
            mAdvancedAlarmView.findViewById(R.id.advancedAlarmListLayout).setVisibility(View.GONE);
        }

        if (gcmMessage != null) {
            AlertDialog appsDialog = new AlertDialog.Builder(mContext).setMessage(gcmMessage)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            appsDialog.show();
            gcmMessage = null;
        }
        // log stats facebook
        AppEventsLogger.activateApp(mContext, getResources().getString(R.string.app_id));

        // set network preference
        boolean network_wifi_only = true;
        if (mPrefs.getBoolean("prefData", false)) {
            network_wifi_only = false;
        }
        // only change preferences if they really changed
        GlobalPreferences prefs = getPreferences();
        // Written only when the wifi-only flag differs from the stored one. Each write also resets
        // the other limits to the fixed values below.
        if (prefs != null) {
            if (prefs.network_wifi_only != network_wifi_only) {
                prefs.battery_max_temperature = 45.0d;
                // The same 80 that boincStatusChanged compares the battery against.
                prefs.battery_charge_min_pct = BATTERY_LEVEL;
                prefs.cpu_usage_limit = 75.0d;
                prefs.run_on_batteries = false;
                prefs.idle_time_to_run = 0.0d;
                prefs.network_wifi_only = network_wifi_only;
                setPreferences(prefs);
            }
        }

        // A positive alarmtime preference becomes a one-shot alarm; both keys are removed
        // afterwards so the next resume does not create it again. apply writes asynchronously.
        long ms = mPrefs.getLong("alarmtime", 0);
        if (ms > 0) {
            createAlarm(ms);
            // remove alarmtime from shared prefs
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.remove("alarmtime");
            ed.remove("isalarmset");
            ed.apply();
        }

        // Without a tracked instance, an enabled alarm puts its earliest pending instance on the
        // display with a countdown and resumes computation; with none enabled, ms becomes now so
        // the clock shows the current time.
        if (mAlarmInstance == null) {
            if (isAlarmActive()) {
                AlarmInstance ai = getNextAlarmInstance();
                if (ai != null) {
                    setTime(ai.mHour, ai.mMinute);
                    long diff = ai.getAlarmTime().getTimeInMillis() - System.currentTimeMillis();
                    setTimer(diff);
                    resumeComputation();
                }
            } else {
                ms = System.currentTimeMillis();
            }
        } else if (mAlarmInstance.mAlarmState < AlarmInstance.FIRED_STATE) {
            setTime(mAlarmInstance.mHour, mAlarmInstance.mMinute);
        }
        // ms is positive here when the alarmtime preference was set or no alarm is enabled, and
        // this setTime then overrides any time chosen above. With a stored alarmtime and an
        // enabled alarm, the display ends on the stored time, not the earliest pending instance.
        if (ms > 0) {
            setTime(ms);
        }
        updateClockScreen(false);
    }

    /**
     * Undoes onCreate's registrations: the alarm receiver, any pending cross-fade callbacks and
     * the sound pool.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterReceiver(mAlarmChangedReceiver);
        stopCrossFade();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Puts the screen in setting mode: pulsing dot, active seek bar with a white pointer, arrows
     * and a plain clock. The button label becomes add in advanced mode and set otherwise, and
     * setAlarm and onFling later compare that label to decide what a press or fling means.
     */
    private void enableClockSetter() {
        mClockPointer.setVisibility(View.VISIBLE);
        mClockPointer.startAnimation(animPulsDot);
        mClockHelper.setVisibility(View.VISIBLE);
        mCircularSeekBar.setActive(true);
        mCircularSeekBar.setPointerColor(Color.WHITE);
        mCircularSeekBar.setPointerHaloColor(Color.WHITE);

        mCircularSeekBar.setVisibility(View.VISIBLE);
        // A value of 0 turns the stroke off and removes the shadow layer.
        setGlowEffect(0, Color.WHITE, Color.parseColor("#80000000"));
        mButtonStartStop.setVisibility(View.VISIBLE);

        if (mPrefs.getBoolean("advancedAlarmActivated", false)) {
            mButtonStartStop.setText(R.string.alarm_add);
        } else {
            mButtonStartStop.setText(R.string.alarm_set);
        }

        // The countdown text is hidden, but any running countdown timer is not cancelled here.
        mRemainingTime.setVisibility(View.GONE);

        mPolyUpHours.setVisibility(View.VISIBLE);
        mPolyUpMinutes.setVisibility(View.VISIBLE);

        mPolyDownHours.setVisibility(View.VISIBLE);
        mPolyDownMinutes.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the setter while an alarm is pending, fired or snoozed: the dot and helper go, the
     * seek bar pointer becomes transparent and inactive, the digits glow and the button reads
     * stop.
     */
    private void disableClockSetter() {
        mClockPointer.setVisibility(View.GONE);
        mClockPointer.clearAnimation();
        mClockHelper.setVisibility(View.GONE);
        mCircularSeekBar.setActive(false);
        mCircularSeekBar.setPointerColor(Color.TRANSPARENT);

        mCircularSeekBar.setPointerHaloColor(Color.TRANSPARENT);
        mCircularSeekBar.setFocusable(false);
        setGlowEffect(12.0f, Color.WHITE, Color.parseColor("#4FA2EA"));
        // Fired: snooze offered, countdown hidden. Snoozed: both hidden. Otherwise, including no
        // tracked instance: countdown shown, snooze hidden.
        if ((mAlarmInstance != null) && (mAlarmInstance.mAlarmState == AlarmInstance.FIRED_STATE)) {
            mRemainingTime.setVisibility(View.INVISIBLE);
            mButtonSnooze.setVisibility(View.VISIBLE);
        } else if ((mAlarmInstance != null)
                && (mAlarmInstance.mAlarmState == AlarmInstance.SNOOZE_STATE)) {
            mRemainingTime.setVisibility(View.INVISIBLE);
            mButtonSnooze.setVisibility(View.INVISIBLE);
        } else {
            mRemainingTime.setVisibility(View.VISIBLE);
            mButtonSnooze.setVisibility(View.INVISIBLE);
        }

        mButtonStartStop.setVisibility(View.VISIBLE);
        mButtonStartStop.setText(R.string.alarm_stop);

        // INVISIBLE keeps the arrows' layout space, so the clock does not shift.
        mPolyUpHours.setVisibility(View.INVISIBLE);
        mPolyUpMinutes.setVisibility(View.INVISIBLE);

        mPolyDownHours.setVisibility(View.INVISIBLE);
        mPolyDownMinutes.setVisibility(View.INVISIBLE);
    }

    /**
     * updates the screen elements based on boinc/alarm settings
     */
    private void updateClockScreen(boolean stopPressed) {
        Log.v("PowerSleep", "manualmode: " + isManualMode() + ", alarm: " + mAlarmInstance
                + ", active: " + isAlarmActive());

        // Advanced mode locks the setter only when the tracked instance is at or above snooze
        // state, stop was not pressed and it is not a fired instance that has left the provider;
        // every other case keeps the setter open for adding times.
        if (isAdvancedMode()) {
            if (mAlarmInstance != null) {
                if ((mAlarmInstance.mAlarmState >= AlarmInstance.FIRED_STATE)
                        && (AlarmInstance.getInstance(getContentResolver(), mAlarmInstance.mId) == null)) {
                    enableClockSetter();
                } else if ((mAlarmInstance.mAlarmState >= AlarmInstance.SNOOZE_STATE) && stopPressed) {
                    enableClockSetter();
                } else if (mAlarmInstance.mAlarmState >= AlarmInstance.SNOOZE_STATE) {
                    disableClockSetter();
                } else {
                    enableClockSetter();
                }
            } else {
                enableClockSetter();
            }

            // Result panel for a fired instance gone from the provider or a snoozed one after
            // stop; otherwise status when any alarm is enabled or manual mode is on, else the
            // cross-fading start texts.
            if ((mAlarmInstance != null)
                    && (mAlarmInstance.mAlarmState >= AlarmInstance.FIRED_STATE)
                    && (AlarmInstance.getInstance(getContentResolver(), mAlarmInstance.mId) == null)) {
                showInfo(INFO_RESULT);
            } else if ((mAlarmInstance != null)
                    && (mAlarmInstance.mAlarmState == AlarmInstance.SNOOZE_STATE) && stopPressed) {
                showInfo(INFO_RESULT);
            } else if (isAlarmActive()) {
                showInfo(INFO_STATUS);
            } else if (isManualMode()) {
                showInfo(INFO_STATUS);
            } else {
                showInfo(INFO_START);
            }
        } else {
            // Simple mode ties setter and panel together: the two result cases reopen the setter;
            // with no enabled alarm and no tracked instance the setter opens with status in manual
            // mode or the start texts otherwise; any other case, such as an enabled alarm, locks
            // it and shows status.
            if ((mAlarmInstance != null)
                    && (mAlarmInstance.mAlarmState >= AlarmInstance.FIRED_STATE)
                    && (AlarmInstance.getInstance(getContentResolver(), mAlarmInstance.mId) == null)) {
                enableClockSetter();
                showInfo(INFO_RESULT);
            } else if ((mAlarmInstance != null)
                    && (mAlarmInstance.mAlarmState == AlarmInstance.SNOOZE_STATE) && stopPressed) {
                enableClockSetter();
                showInfo(INFO_RESULT);
            } else if (!(isAlarmActive()) && (mAlarmInstance == null)) {
                enableClockSetter();
                if (isManualMode()) {
                    showInfo(INFO_STATUS);
                } else {
                    showInfo(INFO_START);
                }
            } else {
                disableClockSetter();
                showInfo(INFO_STATUS);
            }
        }
    }

    /**
     * Keeps at most one of the three panels visible by hiding the other two before showing the
     * chosen one. INFO_START starts the start-text cross-fade, which startCrossFade ignores if it
     * already runs. Unknown values do nothing.
     */
    private void showInfo(int infoType) {
        switch (infoType) {
        case INFO_NOTHING:
            hideInfo(INFO_RESULT);
            hideInfo(INFO_START);
            hideInfo(INFO_STATUS);
            break;
        case INFO_RESULT:
            hideInfo(INFO_START);
            hideInfo(INFO_STATUS);
            mResultBox.setVisibility(View.VISIBLE);
            break;
        case INFO_START:
            hideInfo(INFO_RESULT);
            hideInfo(INFO_STATUS);
            startCrossFade();
            break;
        case INFO_STATUS:
            hideInfo(INFO_RESULT);
            hideInfo(INFO_START);
            mCalcStatusAlarmsView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * INFO_START stops the cross-fade loop and hides both start texts; INFO_NOTHING and unknown
     * values do nothing.
     */
    private void hideInfo(int infoType) {
        switch (infoType) {
        case INFO_RESULT:
            mResultBox.setVisibility(View.GONE);
            break;
        case INFO_START:
            stopCrossFade();
            break;
        case INFO_STATUS:
            mCalcStatusAlarmsView.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * The same state goes to the manual menu's view and the main screen's view, so both show the
     * same computation status.
     */
    private void showBoincComputingState(int infoType, String statusMessage) {
        mCalcStatusManualView.showBoincComputingState(infoType, statusMessage);
        mCalcStatusAlarmsView.showBoincComputingState(infoType, statusMessage);
    }

    /**
     * The digit touch listeners ignore this result and return true themselves, so flings are still
     * delivered.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Any fling on a digit plays the click, but changes the time only while the button reads set
     * or add, that is while the setter is open. Ending higher than it started, with a smaller y,
     * counts as up. touchedView, set by the digit's touch listener just before, selects hours or
     * minutes; the dial and background are then synced to the new digits.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float e1posY = e1.getY();
        float e2posY = e2.getY();
        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

        if (mButtonStartStop.getText().equals(getResources().getString(R.string.alarm_set))
                || mButtonStartStop.getText().equals(getResources().getString(R.string.alarm_add))) {
            if (e1posY > e2posY) {
                setTimeUp();
            } else {
                setTimeDown();
            }
            String mFinalTime1 = (String) mClockViewHours.getText();
            String mFinalTime2 = (String) mClockViewMinutes.getText();
            setCircleSetter(mFinalTime1, mFinalTime2);
            if (clockwise) {
                calcCurrentBackImage(mContext, mFinalTime1, mFinalTime2, true);
            } else {
                calcCurrentBackImage(mContext, mFinalTime1, mFinalTime2, true);
            }
        }
        // The button is made visible whether or not the time changed.
        mButtonStartStop.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing; only flings change the clock.
     */
    public void onLongPress(MotionEvent e) {
        return;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
        return;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Converts the shown hh:mm to milliseconds, folded into the 12-hour dial as in setTime: 19:30
     * gives 27,000,000 with AmPm 1.
     */
    private void setCircleSetter(String view1, String view2) {

        // Integer.valueOf throws NumberFormatException on anything but digits. 23 hours is
        // 82,800,000 ms, well within int range.
        int hours = Integer.valueOf(view1);
        int minutes = Integer.valueOf(view2);
        int hourms = hours * 60 * 60 * 1000;
        int minms = minutes * 60 * 1000;

        if (hours >= 12) {
            hourms = hourms - (12 * 60 * 60 * 1000);
        }

        // Progress stays below 43,200,000, the dial maximum set in onCreate.
        mCircularSeekBar.setProgress(hourms + minms);
        mCircularSeekBar.setAmPm(hours >= 12 ? 1 : 0);

    }

    /**
     * When the last background cross-fade began, in milliseconds since the epoch.
     */
    private long transitionStartTime;

    /**
     * Resource id of the picture on screen, or -1 before any was set; setTime and
     * calcCurrentBackImage keep it current so unchanged pictures are skipped.
     */
    private int lastBackground = -1;

    /**
     * String form for the digit texts; parseInt throws on non-numeric text.
     */
    private void calcCurrentBackImage(Context context, String hours, String minutes, boolean force) {
        calcCurrentBackImage(context, Integer.parseInt(hours), Integer.parseInt(minutes), force);
    }

    /**
     * Picks a picture per half hour: minutes / 30 is integer division, so minutes 30 to 59 add
     * 0.5, 7:45 gives 7.5 and 7:29 gives 7.0. Nothing happens if the picture is unchanged.
     * Non-forced calls are dropped while a 500 ms transition is still running; lastBackground then
     * keeps its old value, so a later call still detects the change.
     */
    private void calcCurrentBackImage(Context context, int hours, int minutes, boolean force) {
        double index = (double) hours + (minutes / 30 == 1 ? 0.5 : 0.0);
        int currBackground = Utils.getPicture(context, index);

        if (currBackground == lastBackground) {
            return;
        }

        if (!force) {
            if (System.currentTimeMillis() <= transitionStartTime + TRANSITION_DURATION) {
                return;
            }
        }

        // With no picture recorded yet the fade starts from the first one, index 0.0.
        startTransition(mBackgroundImage, lastBackground < 0 ? Utils.getPicture(context, 0.0)
                : lastBackground, currBackground);
        lastBackground = currBackground;
    }

    /**
     * Stacks the old and new bitmaps in a TransitionDrawable and fades to the second layer over
     * TRANSITION_DURATION, recording the start time for the throttle in calcCurrentBackImage.
     */
    private void startTransition(ImageView imageView, int before, int after) {
        BitmapDrawable[] layers = new BitmapDrawable[] { Utils.getImage(mContext, before),
                Utils.getImage(mContext, after) };
        TransitionDrawable crossfader = new TransitionDrawable(layers);
        imageView.setImageDrawable(crossfader);
        crossfader.startTransition(TRANSITION_DURATION);
        transitionStartTime = System.currentTimeMillis();
    }

    /**
     * Splits a timestamp into hour of day and minute in the default time zone.
     */
    private void setTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int minutes = cal.get(Calendar.MINUTE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        setTime(hours, minutes);
    }

    /**
     * Writes two-digit clock texts, moves the dial to its 12-hour position and sets the background
     * at once without a fade. 19:05 gives texts 19 and 05, progress 25,500,000 and AmPm 1.
     */
    private void setTime(int hours, int minutes) {
        mClockViewHours.setText(String.valueOf((hours < 10 ? "0" + hours : hours)));
        mClockViewMinutes.setText(String.valueOf((minutes < 10 ? "0" + minutes : minutes)));

        int hourms = hours * 60 * 60 * 1000;
        int minms = minutes * 60 * 1000;

        if (hours >= 12) {
            hourms = hourms - (12 * 60 * 60 * 1000);
        }

        CircularSeekBar.firstTime = true;
        mCircularSeekBar.setProgress(hourms + minms);

        mCircularSeekBar.setAmPm(hours >= 12 ? 1 : 0);

        double index;
        // Here only minutes above 30 add the half step: 7:31 builds "7.5" and parses to 7.5, while
        // 7:30 stays 7.0.
        if (minutes > 30) {
            String indexString = String.valueOf(hours) + ".5";
            index = Double.valueOf(indexString);
        } else {
            index = (double) hours;
        }

        BitmapDrawable drawableBitmap = Utils.getImage(mContext,
                Utils.getPicture(this, index));
        mBackgroundImage.setImageDrawable(drawableBitmap);
        // Recording the picture lets the next calcCurrentBackImage skip it or fade from it.
        lastBackground = Utils.getPicture(this, index);
    }

    /**
     * onClick handler for the main button, dispatching on its label. Set creates a one-shot alarm
     * at the shown time, locks the setter and resumes computation. Add appends the shown time to
     * the advanced list and opens that menu. Stop either dismisses a tracked snoozed or fired
     * instance through stopAlarm or, with nothing tracked, deletes every alarm with its instances,
     * pauses computation and restores the setting screen.
     */
    public void setAlarm(View v) {
        if (mButtonStartStop.getText().toString().equals(getString(R.string.alarm_set))) {
            createAlarm(mClockViewHours.getText().toString(), mClockViewMinutes.getText()
                    .toString());
            disableClockSetter();
            resumeComputation();
        } else if (mButtonStartStop.getText().toString()
                .equals(getResources().getString(R.string.alarm_add))) {
            String hours = mClockViewHours.getText().toString();
            String minutes = mClockViewMinutes.getText().toString();
            mAlarmAdapter.addAlarmTime(hours, minutes);
            mMenu.showSecondaryMenu(true);
        } else {
            if ((mAlarmInstance != null)
                    && (mAlarmInstance.mAlarmState >= AlarmInstance.SNOOZE_STATE)) {
                stopAlarm();
            } else {
                // Each alarm's instances are deleted first, then the alarm row itself.
                List<Alarm> alarms = Alarm.getAlarms(getContentResolver(), null);
                for (Alarm a : alarms) {
                    AlarmStateManager.deleteAllInstances(getApplicationContext(), a.id);
                    Alarm.deleteAlarm(getContentResolver(), a.id);
                }

                // pauseComputation also refreshes the screen through updateClockScreen; the calls
                // after it force the setter open and blank the countdown.
                pauseComputation();
                resetPadding();
                enableClockSetter();
                showBoincComputingState(STATUS_DISABLED, null);
                mRemainingTime.setText(" ");
                mRemainingTime.setVisibility(View.INVISIBLE);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

            }
        }
        // Every press vibrates, whichever branch ran.
        mVibrator.vibrate(50);
    }

    /**
     * Dismisses the tracked instance and drops the lock-screen flags alarmFired added. It counts
     * as repeating when its alarm still exists and is not marked deleteAfterUse. A repeating alarm
     * in simple mode shows the result screen, counts down to the next pending instance and
     * schedules a refresh with resumeComputation; otherwise the pointer is reset and the countdown
     * cleared. mAlarmInstance is cleared last because updateClockScreen(true) reads it. Does
     * nothing when no instance is tracked.
     */
    public void stopAlarm() {
        if (mAlarmInstance != null) {
            AlarmStateManager.setDismissState(ClockSetActivity.this, mAlarmInstance);
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            mVibrator.vibrate(50);

            Alarm alarm = Alarm.getAlarm(getContentResolver(), mAlarmInstance.mAlarmId);
            boolean isRepeatingAlarm = true;

            if (alarm == null) {
                isRepeatingAlarm = false;
            } else {
                if (alarm.deleteAfterUse) {
                    isRepeatingAlarm = false;
                }
            }

            if (isRepeatingAlarm && !mPrefs.getBoolean("advancedAlarmActivated", false)) {
                Log.v("PowerSleep", "Stopping repeating alarm " + mAlarmInstance);
                updateClockScreen(true);
                // Default when no next instance exists. Next alarm in 8 hours gives a 4-hour
                // delay; in 12 hours the 5-hour cap applies; with no next instance the delay is
                // 2.5 hours.
                long msUntilNext = 5 * 60 * 60 * 1000;

                AlarmInstance ai = getNextAlarmInstance();
                if (ai != null) {
                    msUntilNext = ai.getAlarmTime().getTimeInMillis() - System.currentTimeMillis();
                    setTimer(msUntilNext);
                }
                // resume after half the time to the next alarm, at most five hours
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateClockScreen(false);
                        resumeComputation();
                    }
                }, Math.min(5 * 60 * 60 * 1000, msUntilNext / 2));
            } else {
                Log.v("PowerSleep", "Stopping nonrepeating alarm " + mAlarmInstance);
                resetPadding();
                updateClockScreen(true);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mRemainingTime.setText(" ");
                mRemainingTime.setVisibility(View.INVISIBLE);

                if (mButtonSnooze.isShown()) {
                    mButtonSnooze.setVisibility(View.INVISIBLE);
                }
            }
            mAlarmInstance = null;
        }
    }

    /**
     * onClick handler for snooze: moves the tracked instance to snooze, drops the lock-screen
     * flags and displays when it rings again. The length is the prefSnooze preference in minutes,
     * default 5, counted from now with seconds zeroed: 23:58:40 plus 5 gives 00:03. A non-numeric
     * preference makes Integer.valueOf throw.
     */
    public void setSnooze(View v) {
        if (mAlarmInstance != null) {
            AlarmStateManager.setSnoozeState(ClockSetActivity.this, mAlarmInstance);
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // The glow set below applies whatever updateClockScreen chose.
            updateClockScreen(false);
            String snoozeValue = mPrefs.getString("prefSnooze", "5");
            Calendar mSetTime = Calendar.getInstance();
            mSetTime.setTimeInMillis(System.currentTimeMillis());
            mSetTime.set(Calendar.SECOND, 0);
            mSetTime.add(Calendar.MINUTE, Integer.valueOf(snoozeValue));
            setTime(mSetTime.get(Calendar.HOUR_OF_DAY), mSetTime.get(Calendar.MINUTE));
            setGlowEffect(12.0f, Color.WHITE, Color.parseColor("#4FA2EA"));
            mVibrator.vibrate(50);
            resumeComputation();
        }
    }

    /**
     * Applies one text color, glow color and radius to hours, minutes and separator. A radius of 0
     * also sets the stroke to 0 and, through setShadowLayer, removes the shadow; any other radius
     * uses stroke 2. The radius is truncated to int for the custom glow but passed as a float to
     * the shadow.
     */
    private void setGlowEffect(float value, int textColor, int shadowColor) {
        int strokeEffect = 2;
        if (value == 0) {
            strokeEffect = 0;
        }
        mClockViewHours.setTextColor(textColor);
        mClockViewHours.setTextColorGlow(shadowColor, textColor, (int) value, strokeEffect);
        mClockViewMinutes.setTextColor(textColor);
        mClockViewMinutes.setTextColorGlow(shadowColor, textColor, (int) value, strokeEffect);

        mClockViewSep.setTextColor(textColor);
        mClockViewSep.setTextColorGlow(shadowColor, textColor, (int) value, strokeEffect);

        mClockViewHours.setShadowLayer(value, 0.0f, 0.0f, shadowColor);
        mClockViewMinutes.setShadowLayer(value, 0.0f, 0.0f, shadowColor);
        mClockViewSep.setShadowLayer(value, 0.0f, 0.0f, shadowColor);
    }

    /**
     * Switches the screen to a ringing alarm: closes any side menu without animation, lets the
     * window show over the lock screen, dismiss the keyguard and turn the screen on, shows stop
     * and snooze and displays the instance's time with the fired glow colors. Callers must set
     * mAlarmInstance first, since its time is read unconditionally.
     */
    public void alarmFired() {
        // Computation pauses only when no instance is still pending; pauseComputation also runs
        // updateClockScreen, whose choices the lines below then override.
        if (getNextAlarmInstance() == null) {
            pauseComputation();
        }
        mMenu.showContent(false);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mButtonSnooze.setVisibility(View.VISIBLE);
        mRemainingTime.setVisibility(View.INVISIBLE);
        mButtonStartStop.setVisibility(View.VISIBLE);
        mButtonStartStop.setText(R.string.alarm_stop);
        setTime(mAlarmInstance.mHour, mAlarmInstance.mMinute);
        setGlowEffect(Constants.MAIN_CIRCLE_STROKE_SHADOW + 2, Color.parseColor("#4FAADF"),
                Color.parseColor("#008FDC"));
    }

    /**
     * onClick handler that opens the system Wi-Fi settings.
     */
    public void openWifiSettings(View v) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Opens the data roaming settings; before Honeycomb the intent is aimed at the phone settings
     * class explicitly.
     */
    public void openMobileNetworkSettings(View v) {
        if (Utils.isHoneycombOrLater()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.phone", "com.android.phone.Settings");
            startActivity(intent);
        }
    }

    /**
     * True as soon as one stored alarm is enabled; an empty table gives false. It queries the
     * provider on every call, and updateClockScreen may call it more than once.
     */
    public boolean isAlarmActive() {
        boolean isActive = false;
        List<Alarm> alarms = Alarm.getAlarms(getContentResolver(), null);
        for (Alarm a : alarms) {
            if (a.enabled) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

    /**
     * Returns the pending instance with the earliest alarm time, or null when none match; among
     * equal times the first in the list is kept. The query string is a selection passed to
     * getInstances.
     */
    private AlarmInstance getNextAlarmInstance() {
        AlarmInstance nextAlarm = null;
        ContentResolver cr = getContentResolver();

        final String ACTIVE_ALARM_QUERY = "alarm_state<5";
        List<AlarmInstance> alarms = AlarmInstance.getInstances(cr, ACTIVE_ALARM_QUERY);
        for (AlarmInstance alarm : alarms) {
            if ((nextAlarm == null) || (alarm.getAlarmTime().before(nextAlarm.getAlarmTime()))) {
                nextAlarm = alarm;
            }
        }
        return nextAlarm;
    }

    /**
     * Stores a one-shot alarm for a timestamp, with no weekdays and deleted after use, schedules
     * its instance and starts the countdown from now. The alarm returned by addAlarm is used from
     * there on.
     */
    private void createAlarm(long time) {
        ContentResolver cr = getContentResolver();

        Alarm newAlarm = new Alarm(time);
        newAlarm.enabled = true;
        newAlarm.daysOfWeek.setBitSet(0);
        newAlarm.deleteAfterUse = true;
        newAlarm = Alarm.addAlarm(cr, newAlarm);

        if (newAlarm.enabled) {
            AlarmAdapter.setupAlarmInstance(getApplicationContext(), newAlarm);
        }
        // A zero or negative diff makes CountDownTimer finish at once.
        long diff = time - System.currentTimeMillis();
        setTimer(diff);
    }

    /**
     * Same as the timestamp version but from the clock digits; the countdown targets the next
     * occurrence of that time.
     */
    private void createAlarm(String hours, String minutes) {
        ContentResolver cr = getContentResolver();

        Alarm newAlarm = new Alarm(hours, minutes);
        newAlarm.enabled = true;
        newAlarm.daysOfWeek.setBitSet(0);
        newAlarm.deleteAfterUse = true;
        newAlarm = Alarm.addAlarm(cr, newAlarm);

        if (newAlarm.enabled) {
            AlarmAdapter.setupAlarmInstance(getApplicationContext(), newAlarm);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hours));
        cal.set(Calendar.MINUTE, Integer.valueOf(minutes));
        cal.set(Calendar.SECOND, 0);

        long diff = cal.getTimeInMillis() - System.currentTimeMillis();
        // A time earlier today rolls to tomorrow: at 22:00 an alarm for 06:30 first gives −15.5
        // hours, so a day is added and the countdown becomes 8.5 hours.
        if (diff < 0) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            diff = cal.getTimeInMillis() - System.currentTimeMillis();
        }
        setTimer(diff);
    }

    /**
     * Minute part last shown by the countdown, kept across timers.
     */
    private long lastMinute = -1;

    /**
     * 99 is outside 0–59 and 0–23, so the first updateClock always plays the click.
     */
    private int oldminutes = 99;

    private int oldhours = 99;

    /**
     * Nothing beyond the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adds or subtracts steps minutes, depending on whether leftOrRight is "positive". On overflow
     * the minutes become "00" or "59" rather than the remainder, and the hour moves by exactly one
     * with wraparound. 10:58 plus 5 gives 11:00.
     */
    public void updateAlarmValue(float x, float y, int steps, String leftOrRight) {
        // Both digit texts are parsed first; the hour changes only when the minutes leave the 0–59
        // range.
        String mNumberStringClock1 = (String) mClockViewHours.getText();
        String mNumberStringClock2 = (String) mClockViewMinutes.getText();

        // convert string to int
        int mNumberIntClock1 = Integer.valueOf(mNumberStringClock1);
        int mNumberIntClock2 = Integer.valueOf(mNumberStringClock2);

        // check if we should count forward or backwards in 0 - 59 MINUTES
        if (leftOrRight.equals("positive")) {
            // calculate new value in minutes
            int mSetNumberClock2 = mNumberIntClock2 + steps;
            if (mSetNumberClock2 < 60) {
                // set values
                mClockViewMinutes.setText(Utils.getLeadingZero(mSetNumberClock2));
            } else {
                // set values
                mClockViewMinutes.setText("00");
                // now calculate if can even count up
                int mSetNumberClock1 = mNumberIntClock1 + 1;
                if (mSetNumberClock1 < 24) {
                    // set values
                    mClockViewHours.setText(Utils.getLeadingZero(mSetNumberClock1));
                } else {
                    mClockViewHours.setText("00");
                }
            }
        } else {
            // Counting down below zero gives 59 and one hour less: 00:02 minus 5 gives 23:59.
            int mSetNumberClock2 = mNumberIntClock2 - steps;
            if (mSetNumberClock2 >= 0) {
                // set values
                mClockViewMinutes.setText(Utils.getLeadingZero(mSetNumberClock2));
            } else {
                // set values
                mClockViewMinutes.setText("59");
                // now calculate if can even count down
                int mSetNumberClock1 = mNumberIntClock1 - 1;
                if (mSetNumberClock1 < 24) {
                    // set values
                    mClockViewHours.setText(Utils.getLeadingZero(mSetNumberClock1));
                }
                if (mSetNumberClock1 < 0) {
                    mClockViewHours.setText("23");
                }

            }
        }

        // update the background image
        String mFinalTime1 = (String) mClockViewHours.getText();
        String mFinalTime2 = (String) mClockViewMinutes.getText();
        calcCurrentBackImage(mContext, mFinalTime1, mFinalTime2, true);

    }

    /**
     * At most one countdown exists; setTimer cancels the previous one before starting another.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Starts a countdown of ms with one-second ticks that writes Utils.getCountDownString into the
     * remaining-time text. The text is made visible only in simple mode; in advanced mode it keeps
     * its current visibility while the text still updates.
     */
    private void setTimer(long ms) {
        if (!isAdvancedMode()) {
            mRemainingTime.setVisibility(View.VISIBLE);
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(ms, 1000) {

            public void onTick(long millisUntilFinished) {
                long origMillisUntilFinished = millisUntilFinished;

                // Breaks the remainder into days, hours and minutes: at 2 h 15 min 30 s the minute
                // part is 15, so the text next changes when it reaches 14. At 1 min 30 s every
                // tick updates.
                long diffDay = millisUntilFinished / (24 * 60 * 60 * 1000);
                millisUntilFinished = millisUntilFinished % (24 * 60 * 60 * 1000);
                long diffHours = millisUntilFinished / (60 * 60 * 1000);
                millisUntilFinished = millisUntilFinished % (60 * 60 * 1000);
                long diffMinutes = millisUntilFinished / (60 * 1000);
                millisUntilFinished = millisUntilFinished % (60 * 1000);

                // refresh only when the minute changes, except within the
                // last two minutes where every tick is shown
                if (((diffDay > 0) && (diffMinutes == lastMinute))
                        || ((diffHours > 0) && (diffMinutes == lastMinute))
                        || ((diffHours == 0) && (diffMinutes > 1) && (diffMinutes == lastMinute))) {
                    return;
                } else {
                    lastMinute = diffMinutes;
                }

                mRemainingTime
                        .setText(Utils.getCountDownString(mContext, origMillisUntilFinished));

            }

            // Blanks and hides the countdown when it runs out.
            public void onFinish() {
                mRemainingTime.setText(" ");
                mRemainingTime.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    /**
     * Places the pulsing dot over the seek bar's pointer. mPointerPositionXY is treated as offsets
     * from the seek bar's center, so each margin adds the seek bar's edge and half its size and
     * subtracts half the dot: left 0, width 600, pointer x −200 and a 40-pixel dot give a left
     * margin of 80. The pulse restarts afterwards.
     */
    public void resetPadding() {
        mClockPointer.measure(0, 0);
        float diffDotX = mClockPointer.getMeasuredWidth() / 2.0f;
        float diffDotY = mClockPointer.getMeasuredHeight() / 2.0f;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mClockPointer.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = (int) (mCircularSeekBar.mPointerPositionXY[0] - diffDotX
                + mCircularSeekBar.getLeft() + (mCircularSeekBar.getWidth() / 2.0f));
        params.topMargin = (int) (mCircularSeekBar.mPointerPositionXY[1] - diffDotY
                + mCircularSeekBar.getTop() + (mCircularSeekBar.getHeight() / 2.0f));

        mClockPointer.setLayoutParams(params);
        mClockPointer.invalidate();
        mClockPointer.startAnimation(animPulsDot);
    }

    /**
     * Runs only when mStartInfoHandler is null, which is true at first and after stopCrossFade has
     * run, so a second call while the loop runs does nothing. The runnable reschedules itself
     * first, then swaps the two start texts every 5000 ms.
     */
    private void startCrossFade() {
        if (mStartInfoHandler == null) {
            mStartInfoHandler = new Handler();
            Runnable runnableInfo = new Runnable() {
                @Override
                public void run() {
                    // Rescheduling comes first, so the loop keeps going every 5000 ms until
                    // stopCrossFade removes it.
                    mStartInfoHandler.postDelayed(this, 5000);
                    // Whichever text is showing fades out while the other fades in; onAnimationEnd
                    // then hides the faded-out one.
                    if (mStartInfo1.isShown()) {
                        mStartInfo2.setVisibility(View.VISIBLE);
                        mStartInfo1.startAnimation(fadeOut);
                        mStartInfo2.startAnimation(fadeIn);
                    } else {
                        mStartInfo1.setVisibility(View.VISIBLE);
                        if (mStartInfo2.isShown()) {
                            mStartInfo2.startAnimation(fadeOut);
                        }
                        mStartInfo1.startAnimation(fadeIn);
                    }
                }
            };
            // Running the runnable directly shows the first text at once instead of after five
            // seconds.
            runnableInfo.run();
        }
    }

    /**
     * Removes every pending callback on the handler, clears both animations and hides both texts;
     * nulling the handler lets startCrossFade begin a fresh loop. With no loop active it only
     * hides the texts.
     */
    private void stopCrossFade() {
        if (mStartInfoHandler != null) {
            mStartInfoHandler.removeCallbacksAndMessages(null);
        }

        mStartInfo1.clearAnimation();
        mStartInfo2.clearAnimation();
        mStartInfo1.setVisibility(View.GONE);
        mStartInfo2.setVisibility(View.GONE);
        mStartInfoHandler = null;
    }

    /**
     * Only fadeOut hides a view; the text whose current animation is fadeOut is taken as the one
     * that faded, otherwise the second text.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeOut) {
            if (animation == mStartInfo1.getAnimation()) {
                mStartInfo1.setVisibility(View.GONE);
            } else {
                mStartInfo2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Adds one to the field touchedView selects. Hours wrap from 23 to 00, as 24 is written and
     * immediately replaced; minutes wrap from 59 to 00 and carry one hour, so 23:59 becomes 00:00.
     * touchedView must already be set, as every caller does.
     */
    private void setTimeUp() {
        clockwise = false;

        String mNumberString = (String) mClockViewHours.getText();
        if (touchedView.equals("clock2")) {
            mNumberString = (String) mClockViewMinutes.getText();
        }

        // convert string to int
        int mNumberInt = Integer.valueOf(mNumberString);
        int mSetNumber = mNumberInt + 1;
        // up to 23
        int number = 24;
        // up to 59
        if (touchedView.equals("clock2")) {
            number = 59;
        }

        if (mSetNumber <= number) {
            if (touchedView.equals("clock2")) {
                mClockViewMinutes.setText(Utils.getLeadingZero(mSetNumber));
            } else {
                mClockViewHours.setText(Utils.getLeadingZero(mSetNumber));
                mCircularSeekBar.invalidate();
            }
        }

        // reset number to zero if it was the Max
        if (mSetNumber == 60 && touchedView.equals("clock2")) {
            mClockViewMinutes.setText("00");
            // add one to hours
            int hour = Integer.valueOf(mClockViewHours.getText().toString());
            int newHours = hour + 1;
            if (newHours > 23) {
                newHours = 0;
            }
            mClockViewHours.setText(Utils.getLeadingZero(newHours));
        }

        if (mSetNumber == 24 && touchedView.equals("clock1")) {
            mClockViewHours.setText("00");
            mCircularSeekBar.invalidate();
        }
    }

    /**
     * Subtracts one: minutes 00 become 59 and borrow an hour, so 00:00 becomes 23:59; hours 00
     * become 23 with the minutes untouched.
     */
    private void setTimeDown() {
        clockwise = true;
        String mNumberString = (String) mClockViewHours.getText();
        if (touchedView.equals("clock2")) {
            mNumberString = (String) mClockViewMinutes.getText();
        }

        // convert string to int
        int mNumberInt = Integer.valueOf(mNumberString);
        int mSetNumber = mNumberInt - 1;

        if (mSetNumber >= 0) {
            if (touchedView.equals("clock2")) {
                mClockViewMinutes.setText(Utils.getLeadingZero(mSetNumber));
            } else {
                mClockViewHours.setText(Utils.getLeadingZero(mSetNumber));
            }
        }

        if (mSetNumber == -1) {
            if (touchedView.equals("clock2")) {
                mClockViewMinutes.setText("59");
                // subtract one from hours
                int hour = Integer.valueOf(mClockViewHours.getText().toString());
                int newHours = hour - 1;
                if (newHours < 0) {
                    newHours = 23;
                }
                mClockViewHours.setText(Utils.getLeadingZero(newHours));
                mCircularSeekBar.invalidate();
            } else {
                mClockViewHours.setText("23");
            }
        }
    }

    /**
     * Feedback for an arrow tap, then syncs the dial and forces the background to the new digits.
     */
    private void loadEffects() {
        mVibrator.vibrate(50);
        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        String mFinalTime1 = (String) mClockViewHours.getText();
        String mFinalTime2 = (String) mClockViewMinutes.getText();
        setCircleSetter(mFinalTime1, mFinalTime2);
        calcCurrentBackImage(mContext, mFinalTime1, mFinalTime2, true);
    }

    /**
     * Back closes an open side menu first; only with both closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mMenu.isMenuShowing() || mMenu.isSecondaryMenuShowing()) {
            mMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the computation client's status to a STATUS_ code and message for both status views.
     * Without networkStatus 2 or without a mobile or Wi-Fi connection it reports not connected. A
     * failed update shows its result text; setupStatus 0, 2 or 3 shows the suspend-delay text;
     * computingStatus 1 uses the suspend reason; 3 shows computing; 0 and 2 show computing with
     * the suspend-delay text; any other value leaves the views unchanged.
     */
    @Override
    protected void boincStatusChanged(DeviceStatus deviceStatus, ClientStatus clientStatus,
            Controller.Update update) {

        if (clientStatus.networkStatus == 2
                && (Utils.checkMobileNetworkConnection(this) || Utils.checkWifiConnection(this))) {
            if ((update != null) && !update.success) {
                showBoincComputingState(STATUS_WAIT_FOR_CPU, update.result);
            } else if ((clientStatus.setupStatus == 0) || (clientStatus.setupStatus == 3)
                    || (clientStatus.setupStatus == 2)) {
                showBoincComputingState(STATUS_WAIT_FOR_CPU, getString(R.string.suspend_delay));
            } else if (clientStatus.computingStatus == 1) {
                String reason2 = getStringForSuspendReason(clientStatus.computingSuspendReason);
                // Below 80 percent battery only two outcomes exist: reason 0x1 asks to plug in,
                // and every other reason, 0x1002 included, asks for a full charge. A null
                // deviceStatus takes the detailed branch.
                if ((deviceStatus != null) && (deviceStatus.getStatus().battery_charge_pct < BATTERY_LEVEL)) {
                    switch (clientStatus.computingSuspendReason) {
                    case 0x1:
                        showBoincComputingState(STATUS_NEEDS_POWER_PLUG,
                                getString(R.string.info_plug_in));
                        break;
                    case 0x1002:
                        showBoincComputingState(STATUS_CHARGING,
                                getString(R.string.info_full_charge));
                        break;
                    default:
                        showBoincComputingState(STATUS_CHARGING,
                                getString(R.string.info_full_charge));
                        break;
                    }
                } else {
                    // Detailed branch: 0x1 plug in, 0x1001 not connected, 0x1002 full charge,
                    // 0x1003 charging with the client's reason text, and 0x40, 0x400 and any other
                    // reason wait for CPU with that text.
                    switch (clientStatus.computingSuspendReason) {
                    case 0x1:
                        showBoincComputingState(STATUS_NEEDS_POWER_PLUG,
                                getString(R.string.info_plug_in));
                        break;
                    case 0x1001:
                        showBoincComputingState(STATUS_NOT_CONNECTED, getString(R.string.info_wifi));
                        break;
                    case 0x1002:
                        showBoincComputingState(STATUS_CHARGING,
                                getString(R.string.info_full_charge));
                        break;
                    case 0x40:
                    case 0x400:
                        showBoincComputingState(STATUS_WAIT_FOR_CPU, reason2);
                        break;
                    case 0x1003:
                        showBoincComputingState(STATUS_CHARGING, reason2);
                        break;
                    default:
                        showBoincComputingState(STATUS_WAIT_FOR_CPU, reason2);
                        break;
                    }
                }

            } else if (((clientStatus.computingStatus != 0))
                    && ((clientStatus.computingStatus != 2))) {
                if (clientStatus.computingStatus == 3) {
                    showBoincComputingState(STATUS_COMPUTING, getString(R.string.info_calc));
                }
            } else {
                showBoincComputingState(STATUS_COMPUTING, getString(R.string.suspend_delay));
            }
        } else {
            showBoincComputingState(STATUS_NOT_CONNECTED, getString(R.string.info_wifi));
        }
    }

    /**
     * Empty; the seek bar reports the chosen time through updateClock instead.
     */
    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
    }

    /**
     * Seek bar callback; re-places the dot over the moved pointer.
     */
    @Override
    public void updateClockPointer(CircularSeekBar circularSeekBar) {
        resetPadding();
    }

    /**
     * Seek bar callback; stops the pulse and hides the dot.
     */
    @Override
    public void hideClockPointer(CircularSeekBar circularSeekBar) {
        mClockPointer.clearAnimation();
        mClockPointer.setVisibility(View.GONE);
    }

    /**
     * Hands the pointer display back to the dot by making the seek bar's own pointer and halo
     * transparent.
     */
    @Override
    public void showClockPointer(CircularSeekBar circularSeekBar) {
        mCircularSeekBar.setPointerColor(Color.TRANSPARENT);
        mCircularSeekBar.setPointerHaloColor(Color.TRANSPARENT);
        mClockPointer.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the seek bar with the hour and minute it computed; writes them as two-digit text
     * and plays the click only when either changed since the last call. The force flag is passed
     * on, so non-forced calls obey the 500 ms fade throttle.
     */
    @Override
    public void updateClock(CircularSeekBar circularSeekBar, int progress, int hours, int minutes,
            boolean force) {
        mClockViewHours.setText(Utils.getLeadingZero(hours));
        mClockViewMinutes.setText(Utils.getLeadingZero(minutes));
        if ((oldminutes != minutes) || (oldhours != hours)) {
            soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        }

        oldminutes = minutes;
        oldhours = hours;

        calcCurrentBackImage(mContext, hours, minutes, force);
    }

    /**
     * onClick handler that flips manual computation based on the stored preference.
     */
    public void toggleManualCalculation(View view) {
        setManualCalculation(!isManualMode());
    }

    /**
     * Persists the choice with commit, a synchronous write, swaps the manual menu between its
     * intro and its status view, and pauses or resumes computation, both of which also refresh the
     * main screen. Nothing happens when the value equals doManualComputation.
     */
    private void setManualCalculation(boolean value) {
        if (doManualComputation != value) {
            doManualComputation = value;

            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("manualCalculation", value);
            ed.commit();

            Button manualStartButton = (Button) mManualCalcView
                    .findViewById(R.id.manualStartingCalcStart);

            if (!value) {
                mCalcStatusManualView.setVisibility(View.GONE);
                manualStartButton.setText(R.string.manual_calculation_start_button);
                mManualCalcView.findViewById(R.id.manualStartingCalcHeader).setVisibility(
                        View.VISIBLE);
                mManualCalcView.findViewById(R.id.manualStartingCalcText1).setVisibility(
                        View.VISIBLE);
                mManualCalcView.findViewById(R.id.powerWifiImageView).setVisibility(View.VISIBLE);
                pauseComputation();
            } else {
                mCalcStatusManualView.setVisibility(View.VISIBLE);
                manualStartButton.setText(R.string.manual_calculation_stop_button);
                mManualCalcView.findViewById(R.id.manualStartingCalcHeader).setVisibility(
                        View.GONE);
                mManualCalcView.findViewById(R.id.manualStartingCalcText1).setVisibility(View.GONE);
                mManualCalcView.findViewById(R.id.powerWifiImageView).setVisibility(View.GONE);
                resumeComputation();
            }
        }
    }

    /**
     * onClick handler that turns on advanced mode: the list replaces the activation prompt, the
     * preference is written only if still false, and the screen is refreshed, which in advanced
     * mode labels an open setter's button add.
     */
    public void activateAdvancedFeature(View view) {
        mAdvancedAlarmView.findViewById(R.id.advancedAlarmActivateView).setVisibility(View.GONE);
        mAdvancedAlarmView.findViewById(R.id.advancedAlarmListLayout).setVisibility(View.VISIBLE);
        if (!mPrefs.getBoolean("advancedAlarmActivated", false)) {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("advancedAlarmActivated", true);
            ed.commit();
        }
        updateClockScreen(false);
    }

    /**
     * Reads the preference on each call rather than caching it.
     */
    public boolean isAdvancedMode() {
        return mPrefs.getBoolean("advancedAlarmActivated", false);
    }

    /**
     * Unlike doManualComputation, this reads the stored preference, which setManualCalculation
     * writes before acting.
     */
    public boolean isManualMode() {
        return mPrefs.getBoolean("manualCalculation", false);
    }

    /**
     * Loader id 0 from onCreate; the cursor comes from the alarm provider.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return Alarm.getAlarmsCursorLoader(this);
    }

    /**
     * Gives the adapter the new alarm cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAlarmAdapter.changeCursor(data);
    }

    /**
     * Detaches the adapter's cursor when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAlarmAdapter.changeCursor(null);
    }

    /**
     * Refreshes the screen before starting computation in the base class; pauseComputation below
     * uses the reverse order.
     */
    @Override
    public void resumeComputation() {
        updateClockScreen(false);
        super.resumeComputation();
    }

    @Override
    public void pauseComputation() {
        super.pauseComputation();
        updateClockScreen(false);
    }
}
