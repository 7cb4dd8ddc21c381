/*
 * Shows the user's total contributed computing time as a large hours figure centred in a white
 * circle, and lets them share it. onCreate sizes and positions the circle, the hours text, its
 * label, the heading and the result messages against the circle constants, and wires the three
 * share buttons. While the screen is in the foreground, a timer refreshes the hours figure every
 * 30 seconds on the UI thread. Each refresh resizes the text, moves the label and rebuilds the
 * share text that the buttons send. The buttons do more than vibrate only when the beta-test flag
 * is off and at least one minute of contribution is recorded.
 */
package at.samsung.powersleep;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.samsung.powersleep.boinc.Controller;
import at.samsung.powersleep.core.Constants;
import at.samsung.powersleep.core.Utils;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.facebook.widget.FacebookDialog;

import edu.berkeley.boinc.client.ClientStatus;
import edu.berkeley.boinc.client.DeviceStatus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

// Screen where the total contribution is displayed
public class StatisticsActivity extends BaseBoincActivity {
    private static final String TAG = "StatisticsActivity";

    private ImageView mFacebook;
    private ImageView mTwitter;
    private ImageView mGooglePlus;
    private TextView mHoursView;
    private TextView mHoursLabelView;
    private Context mContext;
    private Vibrator mVibrator;
    /**
     * Created in onResume and cancelled in onPause; a cancelled Timer cannot schedule again, so
     * each resume builds a new one.
     */
    private Timer updateStatsTimer;
    private CircularSeekBar mCircularSeekBar;
    /**
     * Share message rebuilt by every contribution refresh; it stays null until the first refresh
     * has run.
     */
    private String mShareContent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        mContext = this;
        Utils.setValues(mContext);
        //set up circle seekbar
        mCircularSeekBar = (CircularSeekBar) findViewById(R.id.circle);
        // The seek bar view is 100 px wider and taller than the circle's diameter, and its top
        // sits 50 px above the circle's top, leaving a 50 px margin all round; with radius 200 the
        // view is 500 px square.
        FrameLayout.LayoutParams paramsSeekBar = (FrameLayout.LayoutParams) mCircularSeekBar.getLayoutParams();

        paramsSeekBar.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y - Constants.MAIN_CIRCLE_RADIUS - 50);
        paramsSeekBar.width = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 100);
        paramsSeekBar.height = (int) ((2 * Constants.MAIN_CIRCLE_RADIUS) + 100);
        mCircularSeekBar.setActive(false);
        mCircularSeekBar.setCircleRadius((int) Constants.MAIN_CIRCLE_RADIUS);
        mCircularSeekBar.setLayoutParams(paramsSeekBar);

        mCircularSeekBar.setCircleColor(Color.WHITE);
        mCircularSeekBar.setCircleProgressColor(Color.WHITE);
        // Transparent pointer and halo leave only the white ring visible.
        mCircularSeekBar.setPointerColor(Color.TRANSPARENT);
        mCircularSeekBar.setPointerHaloColor(Color.TRANSPARENT);

        Typeface font = Utils.getLightTypeface(this);
        // Phones whose first display metric exceeds 700 get 110, other phones 84 and tablets 200;
        // updateContributionText uses the same values for figures of up to three characters.
        int fontSize = 0;
        float[] metrics = Utils.getDisplayMetrics(mContext);
        if (!Utils.isTablet(this)) {
            if (metrics[0] > 700) {
                fontSize = 110;
            } else {
                fontSize = 84;
            }
        } else {
            fontSize = 200;
        }
        //set up hours counter
        mHoursView = (TextView) findViewById(R.id.hours);
        mHoursView.setTypeface(font);
        mHoursView.setTextSize(fontSize);
        // A 0 spec is MeasureSpec.UNSPECIFIED, so the view reports its natural height at the new
        // font size, which the margins below rely on.
        mHoursView.measure(0, 0); //cause onMeasure to get actual size
        //set up hours label
        mHoursLabelView = (TextView) findViewById(R.id.hourslabel);
        mHoursLabelView.setTypeface(font);
        FrameLayout.LayoutParams mHoursViewLayoutParams = (FrameLayout.LayoutParams) mHoursView
                .getLayoutParams();
        // Centres the hours text on the circle's centre line by putting its top half its measured
        // height above it; the label's top sits the same distance below, directly under the
        // figure.
        mHoursViewLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y - (mHoursView
                .getMeasuredHeight() / 2.0f));
        FrameLayout.LayoutParams mHoursLabelLayoutParams = (FrameLayout.LayoutParams) mHoursLabelView
                .getLayoutParams();
        mHoursLabelLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y + (mHoursView
                .getMeasuredHeight() / 2.0f));

        // set up total contribution text
        TextView contributionView = (TextView) findViewById(R.id.contribution);
        contributionView.setTypeface(font);
        contributionView.measure(0, 0); //cause onMeasure to get actual size
        FrameLayout.LayoutParams contributionLayoutParams = (FrameLayout.LayoutParams) contributionView
                .getLayoutParams();
        // The heading's top is one heading height above the hours text's top, so it sits directly
        // above the figure.
        contributionLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y - (mHoursView
                .getMeasuredHeight() / 2.0f)) - contributionView.getMeasuredHeight();

        // define and position the area for result messages on main circle

        LinearLayout mResultBox = (LinearLayout) findViewById(R.id.resultbox);
        FrameLayout.LayoutParams mResultBoxLayoutParams = (FrameLayout.LayoutParams) mResultBox
                .getLayoutParams();
        // Ratio of the second display metric to the first; for example, 1920/1080 ≈ 1.78 exceeds
        // 1.7, so the result box starts 1.3 radii below the circle centre instead of 1.2.
        float screenRatio = metrics[1] / metrics[0];
        if (screenRatio > 1.7) {
            mResultBoxLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y + Constants.MAIN_CIRCLE_RADIUS * 1.3);
        } else {
            mResultBoxLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y + Constants.MAIN_CIRCLE_RADIUS * 1.2);
        }

        //set typefaces
        TextView mTextResult1 = (TextView) findViewById(R.id.resultMessage1);
        TextView mTextResult2 = (TextView) findViewById(R.id.resultMessage2);
        mTextResult1.setTypeface(font);
        mTextResult2.setTypeface(font);
        //set text sizes
        if (metrics[0] < 480) {
            mTextResult1.setTextSize(11.5f);
            mTextResult2.setTextSize(10);
        }
        // Low-density phones hide both result messages altogether; low-density tablets keep them.
        if (DisplayMetrics.DENSITY_LOW == getResources().getDisplayMetrics().densityDpi && !Utils.isTablet(mContext)) {
            mTextResult1.setVisibility(View.GONE);
            mTextResult2.setVisibility(View.GONE);
        }
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mFacebook = (ImageView) findViewById(R.id.facebook);
        mFacebook.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each share button vibrates for 50 ms and then does nothing more on beta-test
                // builds; below 60000 ms (one minute) of contribution, an error dialog is shown
                // instead of sharing.
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    if (getTotalContribution() < 60000) {
                        Utils.showErrorDialog(mContext);
                    } else {
                        // When the native share dialog cannot be shown, a fallback dialog keyed
                        // "facebook" appears instead.
                        if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(StatisticsActivity.this)
                                    .setLink("http://share-site.example/")
                                    .setDescription(mShareContent)
                                    .setName("Power Sleep")
                                    .build();
                            shareDialog.present();
                        } else {
                            Utils.showDialog("facebook", mContext);
                        }
                    }
                }
            }


        });

        mTwitter = (ImageView) findViewById(R.id.twitter);
        mTwitter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    if (getTotalContribution() < 60000) {
                        Utils.showErrorDialog(mContext);
                    } else {
                        // If no activity takes the shared content, the exception is caught, a
                        // dialog keyed by the network is shown and the message is logged.
                        try {
                            Utils.sendContentToSocialNetwork("com.twitter.android",
                                    mShareContent, mContext);
                        } catch (ActivityNotFoundException e) {
                            Utils.showDialog("twitter", mContext);
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
            }
        });

        mGooglePlus = (ImageView) findViewById(R.id.googleplus);
        mGooglePlus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mVibrator.vibrate(50);
                if (!getResources().getBoolean(R.bool.betatest)) {
                    if (getTotalContribution() < 60000) {
                        Utils.showErrorDialog(mContext);
                    } else {
                        // Same fallback as the other network: a keyed dialog plus a debug log when
                        // no activity handles the content.
                        try {
                            Utils.sendContentToSocialNetwork("com.google.android.apps.plus",
                                    mShareContent, mContext);
                        } catch (ActivityNotFoundException e) {
                            Utils.showDialog("googleplus", mContext);
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops refreshes while the screen is hidden; in the activity lifecycle onResume runs
        // before onPause, so the timer exists here.
        updateStatsTimer.cancel();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // First refresh after 100 ms, then every 30 s; timer tasks run on the timer's background
        // thread, so the update is posted to the UI thread, where views may be changed.
        updateStatsTimer = new Timer("Stats Update Timer");
        updateStatsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateContributionText();
                    }
                });

            }
        }, 100L, 30000L);
        // Reapplies the transparent pointer colours each time the screen returns.
        mCircularSeekBar.setPointerColor(Color.TRANSPARENT);
        mCircularSeekBar.setPointerHaloColor(Color.TRANSPARENT);
    }

    /**
     * Only logs whether the client is computing and the text for the suspend reason; nothing on
     * screen changes.
     */
    @Override
    protected void boincStatusChanged(DeviceStatus device, ClientStatus boinc, Controller.Update update) {
        // computing status 3 means the client is computing
        Log.d(TAG, "Computing: " + (boinc.computingStatus.intValue() == 3) + ", " + getStringForSuspendReason(boinc.computingSuspendReason.intValue()));
    }

    /**
     * Reads the total contribution in milliseconds, shows it as hours, picks a font size from the
     * text's length and the screen, moves the label under the resized figure and rebuilds the
     * share text.
     */
    private void updateContributionText() {
        long ms = getTotalContribution();
        // Converting to whole minutes first drops the seconds: 150000 ms gives 2 minutes, or about
        // 0.033 hours.
        long mins = TimeUnit.MILLISECONDS.toMinutes(ms);
        double hours = mins / 60.0;
        Log.d(TAG, "get shared pref contributed time in ms: " + ms);
        Log.d(TAG, "get shared pref contributed time in minutes: " + TimeUnit.MILLISECONDS.toMinutes(ms));
        Log.d(TAG, "get shared pref contributed time in hours: " + hours);

        String format = "##.##";
        // From one hour on, the figure is whole hours, truncated: 150 minutes is 2.5 hours but
        // shows as 2. Below one hour, up to two decimals are kept (45 minutes is 0.75 hours).
        if (hours >= 1) {
            hours = TimeUnit.MINUTES.toHours(mins);
            format = "##";
        }
        String hourslabel = getString(R.string.info_hours);
        DecimalFormat formatter = new DecimalFormat(format);
        // No integer digit is required, as the pattern says; the JDK's DecimalFormat adds one.
        formatter.setMinimumIntegerDigits(0);
        String hoursText = formatter.format(hours);
        // The singular label is used only when the text is exactly "1"; "1.5" or "0.5" keep the
        // plural.
        if (hoursText.equals("1")) {
            hourslabel = getString(R.string.info_hour);
        }
        mHoursLabelView.setText(hourslabel);
        mHoursView.setText(hoursText);

        // Phone sizes follow the same split as in onCreate. On tablets, only extra-extra-high
        // density gets larger fonts (250/230/200); every other density uses 200/160/130.
        int fontSize = 0;
        int fontSize4Chars = 0;
        int fontSize5Chars = 0;
        float[] metrics = Utils.getDisplayMetrics(mContext);
        if (!Utils.isTablet(this)) {
            if (metrics[0] > 700) {
                fontSize = 110;
                fontSize4Chars = 90;
                fontSize5Chars = 80;
            } else {
                fontSize = 84;
                fontSize4Chars = 80;
                fontSize5Chars = 75;
            }
        } else {
            int density = getResources().getDisplayMetrics().densityDpi;
            switch (density) {

                case DisplayMetrics.DENSITY_MEDIUM:
                    fontSize = 200;
                    fontSize4Chars = 160;
                    fontSize5Chars = 130;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    fontSize = 200;
                    fontSize4Chars = 160;
                    fontSize5Chars = 130;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    fontSize = 200;
                    fontSize4Chars = 160;
                    fontSize5Chars = 130;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    fontSize = 200;
                    fontSize4Chars = 160;
                    fontSize5Chars = 130;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    fontSize = 250;
                    fontSize4Chars = 230;
                    fontSize5Chars = 200;
                    break;
                default:
                    fontSize = 200;
                    fontSize4Chars = 160;
                    fontSize5Chars = 130;
                    break;
            }
        }

        // A four-character text such as "12.5" uses the 4-char size, and "12.34" or longer uses
        // the 5-char size; up to three characters keep the base size.
        int length = hoursText.length();
        if (length == 4) {
            mHoursView.setTextSize(fontSize4Chars);
        } else if (length >= 5) {
            mHoursView.setTextSize(fontSize5Chars);
        } else {
            mHoursView.setTextSize(fontSize);
        }
        // Re-measures after the size change so that the label's top again equals the centre line
        // plus half the new height.
        mHoursView.measure(0, 0);
        FrameLayout.LayoutParams mHoursLabelLayoutParams = (FrameLayout.LayoutParams) mHoursLabelView
                .getLayoutParams();
        mHoursLabelLayoutParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y + (mHoursView
                .getMeasuredHeight() / 2.0f));

        // Share text: two string resources around the shown figure and its label, followed by the
        // site name.
        mShareContent = getResources().getString(R.string.stat_share_text1) + " " + hoursText + " " + hourslabel + getResources().getString(R.string.stat_share_text2) + " share-site.example";
    }
}
