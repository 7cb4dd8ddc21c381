package at.samsung.powersleep;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import at.samsung.powersleep.core.FragmentAdapter;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Paged causes screen (causesPages, page1 to page9) with a circle indicator below the title bar.
 */
public class CausesActivity extends FragmentActivity {

    /**
     * Read by CausesFragmentObject; set before the pager builds its pages.
     */
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_causes);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.mCheck = "causes";
        adapter.CONTENT = getResources().getStringArray(R.array.causesPages);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }
}
