/*
 * Shows the intro pages in a ViewPager backed by a FragmentAdapter set to mode "intro", with its
 * page strings taken from a resource array. A circle indicator follows the pager. The button
 * records "acceptterms" as true and moves on to ClockSetActivity, closing this screen.
 */
package at.samsung.powersleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import at.samsung.powersleep.core.FragmentAdapter;
import at.samsung.powersleep.core.Utils;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class IntroActivity extends FragmentActivity {
	
	private Vibrator mVibrator;
	private ViewPager mPager;
	private FragmentAdapter mAdapter; 
	private PageIndicator mIndicator; 
	/**
	 * This instance, set in onCreate.
	 */
	public Context mContext;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.intro);
	
		mAdapter = new FragmentAdapter(getSupportFragmentManager()); 
		// Both adapter fields are set before the pager receives the adapter, so the first pages
		// are built from this content.
		mAdapter.mCheck = "intro";
		mAdapter.CONTENT = getResources().getStringArray(R.array.introPages);
		
		mPager = (ViewPager) findViewById(R.id.pager); 
		mPager.setAdapter(mAdapter); 
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator); 
		mIndicator.setViewPager(mPager); 
	
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}
	
	public void onClickButton(View v) {
		mVibrator.vibrate(30);
		// SplashActivity reads this flag to go straight to ClockSetActivity instead of
		// InfoActivity on later launches.
		Utils.createSharedPreferencesEntry(this, "acceptterms", true);
		Intent in = new Intent(this, ClockSetActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}	
}
