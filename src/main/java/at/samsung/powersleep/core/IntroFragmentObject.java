/*
 * Builds one intro page of the pager. newInstance stores a page key, and onSaveInstanceState and
 * onCreate carry that key across recreation. onCreateView first chooses the font sizes and bottom
 * spacing from the tablet check, the first display metric and the density. It then inflates the
 * layout that matches the key and styles its text. The "accept" page also loads a terms HTML asset
 * into a WebView and sizes its container. An unknown key yields an empty RelativeLayout.
 */
package at.samsung.powersleep.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.samsung.powersleep.R;

import java.util.Locale;

/**
 * Class to display one instance of a fragment
 * 
 *
 */
public final class IntroFragmentObject extends Fragment {

	/**
	 * The Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "FragmentObject:Content";

	private String mContent;
	private Typeface font;

	private int spaceBottom;
	private int fontSize;
	private int fontSizeSmall;
	private int fontSizeHeader;

	/**
	 * Construction a new fragment object to display the desired fragments
	 * @param param The desired fragment
	 * @return The fragment object with the specific fragment and valuer for the number of elements to display
	 */
	public static IntroFragmentObject newInstance(String param) {
		IntroFragmentObject fragment = new IntroFragmentObject();
		// The key is held in a field, not in fragment arguments. Only onSaveInstanceState keeps it
		// when the fragment is recreated.
		fragment.mContent = param;
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key from newInstance is replaced only when a saved state holds one.
		if ((savedInstanceState != null)&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}

	@SuppressLint("InlinedApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = null;
		/**
		 * Adapt the fragments according to the device display density and smartphone screen size
		 */
	
		int density=getResources().getDisplayMetrics().densityDpi;
	
		// This layout is only returned when the page key matches no known page.
		RelativeLayout layout = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		font = Utils.getLightTypeface(getActivity());
		float[] display=Utils.getDisplayMetrics(getActivity().getApplicationContext());
		// These defaults apply to every tablet whose density is not medium or extra-high.
		fontSize=18;
		fontSizeSmall=12;
		fontSizeHeader=24;
		spaceBottom=100;
		// For phones the checks run in order and later ones overwrite earlier ones. A metric of
		// 1200 passes both upper checks and ends at 22/15/27 with spacing 350. A metric of 250
		// passes both lower checks and ends with spacing 40.
		if(!Utils.isTablet(getActivity())){
			if(display[0]>700){
				fontSize=22;
				fontSizeSmall=14;
				fontSizeHeader=25;
				spaceBottom=250;
			}
			if(display[0]>1000){
				fontSize=22;
				fontSizeSmall=15;
				fontSizeHeader=27;
				spaceBottom=350;
			}
			if(display[0]<400){
				spaceBottom=50;
			}
			if(display[0]<300){
				fontSize=16;
				fontSizeSmall=11;
				fontSizeHeader=20;
				spaceBottom=40;
			}
		
			}else{
		
			switch(density)
				{
					case DisplayMetrics.DENSITY_LOW:
					
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						
						fontSize=25;
						fontSizeSmall=18;
						fontSizeHeader=35;
						spaceBottom=300;
					
							
						break;
					case DisplayMetrics.DENSITY_TV:
						
						break;
					case DisplayMetrics.DENSITY_HIGH:
						
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						fontSize=28;
						fontSizeSmall=20;
						fontSizeHeader=40;
							spaceBottom=700;
							
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						
						break;
				}
				
		}
		
		
		// mContent must be non-null here, and the comparison ignores case.
		if (mContent.equalsIgnoreCase("page1")) {
			v=inflater.inflate(R.layout.intro_page1, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
	
		}
		else if (mContent.equalsIgnoreCase("page2")) {
			v=inflater.inflate(R.layout.intro_page2, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
	
		} else if (mContent.equalsIgnoreCase("page3")) {
			v=inflater.inflate(R.layout.intro_page3, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
			// Only page3 has a time separator. It gets the small font and a top margin of
			// spaceBottom pixels, which needs its parent to be a LinearLayout.
			TextView timeSeparatorTextView = (TextView) v.findViewById(R.id.alarmTimeSeparatorTextView);
			timeSeparatorTextView.setTypeface(font);
			timeSeparatorTextView.setTextSize(fontSizeSmall);
			LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) timeSeparatorTextView.getLayoutParams();
			lpTime.topMargin=spaceBottom;
		
		}
		else if (mContent.equalsIgnoreCase("page4")) {
			v=inflater.inflate(R.layout.intro_page4, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
		}
		else if (mContent.equalsIgnoreCase("page5")) {
			v=inflater.inflate(R.layout.intro_page5, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
		
		}
		else if (mContent.equalsIgnoreCase("page6")) {
			v=inflater.inflate(R.layout.intro_page6, container, false);
			initializeView(v,R.id.alarmTimeHoursTextView);
		}else if (mContent.equalsIgnoreCase("accept")) {
			v=inflater.inflate(R.layout.intro_page_acceptterms, container, false);
			
			TextView alarmTime = (TextView) v.findViewById(R.id.alarmTimeHoursTextView);
			alarmTime.setTypeface(font);
			// The accept page's header uses the header size, while the other pages use fontSize
			// through initializeView.
			alarmTime.setTextSize(fontSizeHeader);
			String termsurl = null;
			WebView webview = (WebView) v.findViewById(R.id.terms);

			FrameLayout term_container=(FrameLayout) v.findViewById(R.id.termscontainers);
			LinearLayout.LayoutParams lpterm =(LinearLayout.LayoutParams)term_container.getLayoutParams();

			// German selects the German terms files, and any other language selects the English
			// ones. Phones under 400 dpi get the hdpi file, while other phones and all tablets get
			// the xxhdpi file. For example, a 320 dpi phone in German loads termshdpi.html.
			String lang = Locale.getDefault().getLanguage(); 
			if(lang.equals("de")){
				if(!Utils.isTablet(getActivity())){
					if (density < 400) {

						termsurl = "file:///android_asset/termshdpi.html";

					} else {

						termsurl = "file:///android_asset/termsxxhdpi.html";
					}	
				}else{
					termsurl = "file:///android_asset/termsxxhdpi.html";
				}

			}else{
				if(!Utils.isTablet(getActivity())){
					if (density < 400) {

						termsurl = "file:///android_asset/termshdpi-en.html";

					} else {

						termsurl = "file:///android_asset/termsxxhdpi-en.html";
					}	
				}else{
					termsurl = "file:///android_asset/termsxxhdpi-en.html";
				}

			}
			webview.loadUrl(termsurl);
			// Sets the terms container height in pixels from the density. Tablets get taller boxes
			// at medium, high and extra-high density, and medium tablets are split at a metric of
			// 800. Densities not listed fall back to 450.
			switch(density){
			case DisplayMetrics.DENSITY_LOW:
				//ldpi
				lpterm.height=210;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				//mdpi
				lpterm.height=240;
				if(Utils.isTablet(getActivity())){
					if(display[0]<800){
						lpterm.height=520;
					}else{
						lpterm.height=620;
					}

				}
				break;
			case DisplayMetrics.DENSITY_HIGH:

				//hdpi
				lpterm.height=400;
				if(Utils.isTablet(getActivity())){
					lpterm.height=720;
				}	
				break;
			case DisplayMetrics.DENSITY_TV:
				//tvdpi
				lpterm.height=600;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				lpterm.height=620;
				if(Utils.isTablet(getActivity())){
					lpterm.height=1100;
				}
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				lpterm.height=1000;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				lpterm.height=1000;
				break;
			default:
				lpterm.height=450;

			}

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{

				webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			else
			{
				webview.setBackgroundColor(Color.TRANSPARENT);
			}		
			Button cancel=(Button)v.findViewById(R.id.cancel);
			cancel.setTypeface(font);
			cancel.setTextSize(fontSize);

		}
		else{
			v=layout;
		}

		return v;
	}

	/**
	 * Depends on font and fontSize having been set earlier in onCreateView. The id must belong to
	 * a TextView in the inflated page.
	 */
	private void initializeView(View v,int elementToTextSize){

		TextView alarmTime = (TextView) v.findViewById(elementToTextSize);
		alarmTime.setTypeface(font);
		alarmTime.setTextSize(fontSize);	

	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

}
