package at.samsung.powersleep.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Class needed to populate and manage the fragments
 * 
 *
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The specific View Ids of every fragment as an array of Strings
	 */
	public String[] CONTENT = new String[] { "page1", "page2", "page3",
			"page4", "page5", "page6", "accept" };
	/**
	 * Selects the fragment type: "intro" shows the intro fragments, anything else the causes fragments.
	 */
	public String mCheck = null;

	/**
	 * Constructor of the adapter
	 * @param fm FragmentManager
	 */
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// mCheck must be set before the first page is requested; if it is null this throws a
		// NullPointerException. The modulo keeps the index inside CONTENT.
		return mCheck.equals("intro")?IntroFragmentObject.newInstance(CONTENT[position % CONTENT.length]):CausesFragmentObject.newInstance(CONTENT[position % CONTENT.length]);

	}

	@Override
	public int getCount() {
		// Seven pages, the last one being the terms page.
		return CONTENT.length;
	}
}
