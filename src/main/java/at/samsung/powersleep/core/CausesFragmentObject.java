/*
 * Builds one of nine "causes" pages as a Fragment: a factory stores a page key, the key survives
 * recreation through the saved-state Bundle, and onCreateView inflates the matching layout for
 * that key. Each page gets the light typeface and a density-dependent text size on its text view.
 * It also gets pixel margins, plus a circle image size on page 1, picked by switching on the
 * screen's density bucket and, for some buckets, on whether Utils reports a tablet. Pages 3 and 4
 * share one margin table in setParams, and a key that matches no page yields an empty
 * RelativeLayout.
 */
package at.samsung.powersleep.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.samsung.powersleep.CausesActivity;
import at.samsung.powersleep.R;

public final class CausesFragmentObject extends Fragment {

    /**
     * Bundle key used both when saving and when restoring mContent, so the two sides must keep
     * using this same constant.
     */
    private static final String KEY_CONTENT = "FragmentObject:Content";
    /**
     * Page key such as "page1" to "page9"; it is null until newInstance sets it or onCreate
     * restores it, and onCreateView calls equalsIgnoreCase on it, so it must be non-null by then
     * or that call throws.
     */
    private String mContent;
    /**
     * Sets the page key directly on the field rather than through setArguments, so the only way
     * the key outlives a recreated fragment is the copy written in onSaveInstanceState.
     */
    public static CausesFragmentObject newInstance(String content) {
        CausesFragmentObject fragment = new CausesFragmentObject();

        fragment.mContent = content;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the key only when a saved state exists and holds it; on a first creation the
        // value set by newInstance is kept untouched.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Placeholder view, returned only when mContent matches no known page key; every matching
        // branch replaces it with an inflated layout.
        RelativeLayout layout = new RelativeLayout(getActivity());
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);

        View view = null;

        // Fetched once and applied to the text view of whichever page is built below.
        Typeface font = Utils.getLightTypeface(getActivity());

        // Exact dpi value of the screen; every switch below compares it for equality with the
        // bucket constants, so an intermediate dpi such as 420 matches no case and takes the
        // default branch.
        int density = getResources().getDisplayMetrics().densityDpi;

        // Matching ignores case, so "PAGE1" also selects this branch; branches are tested in order
        // and the first match wins.
        if (mContent.equalsIgnoreCase("page1")) {

            // Runs only on this branch and before the Constants circle fields are read below, so
            // those non-final fields hold whatever value they have after this call.
            Utils.setValues(CausesActivity.mContext);
            // attachToRoot is false so the view is returned unattached; the pager's container adds
            // it later, and margins set below take effect at that first layout.
            view = inflater.inflate(R.layout.causes_page1, container, false);

            ImageView mPicCircle = (ImageView) view.findViewById(R.id.causespic);
            // The cast requires the image's parent in causes_page1 to be a LinearLayout, otherwise
            // a ClassCastException is thrown; the params object is mutated in place, so changing
            // its fields changes the view's own layout.
            LinearLayout.LayoutParams mProfCircleParams = (LinearLayout.LayoutParams) mPicCircle
                    .getLayoutParams();
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            // Density is passed in so the helper does not read the display metrics again.
            setTextSizeOfCauses(textView, density);

            LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) textView.getLayoutParams();

            // Margins here are raw pixels, which is why each density bucket needs its own values
            // instead of one dp value.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    mProfCircleParams.topMargin = 30;
                    paramsText.topMargin = 40;
                    // Low density scales the circle to 1.5 times the radius; with the declared
                    // radius of 184 that gives (int) 276.0 = 276 px for both width and height.
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS * 1.5);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS * 1.5);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    mProfCircleParams.topMargin = 30;
                    if (Utils.isTablet(getActivity())) {
                        // On a tablet the circle's top margin is derived from the circle geometry;
                        // with the declared values 228 - 184 - 100 = -56 px, replacing the 30 set
                        // just above.
                        mProfCircleParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y
                                - Constants.MAIN_CIRCLE_RADIUS - 100);
                    }
                    paramsText.topMargin = 40;
                    // Twice the radius plus 2; with the declared radius of 184 that is 184 + 184 +
                    // 2 = 370 px, used for every bucket except low density.
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                case DisplayMetrics.DENSITY_TV:
                    mProfCircleParams.topMargin = 50;
                    paramsText.topMargin = 80;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    mProfCircleParams.topMargin = 50;
                    if (Utils.isTablet(getActivity())) {
                        mProfCircleParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y
                                - Constants.MAIN_CIRCLE_RADIUS - 100);
                    }
                    paramsText.topMargin = 80;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    mProfCircleParams.topMargin = 70;
                    if (Utils.isTablet(getActivity())) {
                        // The XHIGH tablet variant subtracts 200 instead of 100; with the declared
                        // values 228 - 184 - 200 = -156 px.
                        mProfCircleParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y
                                - Constants.MAIN_CIRCLE_RADIUS - 200);
                    }
                    paramsText.topMargin = 100;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    mProfCircleParams.topMargin = 110;
                    paramsText.topMargin = 120;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    mProfCircleParams.topMargin = 140;
                    paramsText.topMargin = 150;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
                // Covers every dpi that is not an exact bucket constant and repeats the HIGH
                // values, including the tablet override.
                default:
                    mProfCircleParams.topMargin = 50;
                    if (Utils.isTablet(getActivity())) {
                        mProfCircleParams.topMargin = (int) (Constants.MAIN_CIRCLE_CENTER_Y
                                - Constants.MAIN_CIRCLE_RADIUS - 100);
                    }
                    paramsText.topMargin = 80;
                    mProfCircleParams.width = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    mProfCircleParams.height = (int) (Constants.MAIN_CIRCLE_RADIUS + Constants.MAIN_CIRCLE_RADIUS
                            + 2);
                    break;
            }

        } else if (mContent.equalsIgnoreCase("page2")) {
            // Page 2 tunes both the text view and a second image, with its own margin table.
            view = inflater.inflate(R.layout.causes_page2, container, false);

            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) textView.getLayoutParams();

            ImageView mPicCauses = (ImageView) view.findViewById(R.id.imageView2);
            LinearLayout.LayoutParams paramsPic1 = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();

            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsText.topMargin = 20;

                    paramsPic1.topMargin = 10;
                    paramsPic1.bottomMargin = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    // Only MEDIUM and XHIGH split on phone versus tablet here; the other buckets
                    // use one set of values for both.
                    if (!Utils.isTablet(getActivity())) {
                        paramsText.topMargin = 40;

                        paramsPic1.topMargin = 50;
                        paramsPic1.bottomMargin = 10;
                    } else {
                        //tablet
                        paramsText.topMargin = 140;

                        paramsPic1.topMargin = 120;
                        paramsPic1.bottomMargin = 50;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsText.topMargin = 150;

                    paramsPic1.topMargin = 150;
                    paramsPic1.bottomMargin = 20;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    paramsText.topMargin = 80;

                    paramsPic1.topMargin = 80;
                    paramsPic1.bottomMargin = 20;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsText.topMargin = 160;

                        paramsPic1.topMargin = 130;
                        paramsPic1.bottomMargin = 10;
                    } else {
                        //tablet
                        paramsText.topMargin = 300;

                        paramsPic1.topMargin = 250;
                        paramsPic1.bottomMargin = 50;
                    }
                    break;
                // XXHIGH and XXXHIGH receive identical margins on this page, so changing one
                // without the other makes them differ.
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsText.topMargin = 270;

                    paramsPic1.topMargin = 160;
                    paramsPic1.bottomMargin = 20;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsText.topMargin = 270;

                    paramsPic1.topMargin = 160;
                    paramsPic1.bottomMargin = 20;
                    break;
                default:
                    paramsText.topMargin = 90;

                    paramsPic1.topMargin = 90;
                    paramsPic1.bottomMargin = 20;
                    break;
            }

        } else if (mContent.equalsIgnoreCase("page3")) {
            view = inflater.inflate(R.layout.causes_page3, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            // This line holds two statements: it finds the image and casts its params to
            // LinearLayout.LayoutParams, which requires a LinearLayout parent in causes_page3.
            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);			LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses.getLayoutParams();
            // Margins come from the shared table in setParams, so a change there alters page 3 and
            // page 4 together.
            setParams(paramsPic);
        } else if (mContent.equalsIgnoreCase("page4")) {
            view = inflater.inflate(R.layout.causes_page4, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            // Same lookup and cast as on page 3, here against causes_page4, also on one line.
            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);			LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses.getLayoutParams();
            setParams(paramsPic);

        } else if (mContent.equalsIgnoreCase("page5")) {
            view = inflater.inflate(R.layout.causes_page5, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            // Pages 5 to 9 each keep their own image margin table of the same shape, splitting on
            // tablet for MEDIUM, HIGH and XHIGH.
            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);
            LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsPic.topMargin = 40;
                    paramsPic.bottomMargin = 40;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 50;
                        paramsPic.bottomMargin = 70;
                    } else {
                        //tablet
                        paramsPic.topMargin = 140;
                        paramsPic.bottomMargin = 155;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsPic.topMargin = 110;
                    paramsPic.bottomMargin = 90;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    // Unlike pages 1 and 2, HIGH density splits on phone versus tablet for this
                    // page.
                    if (!Utils.isTablet(getActivity())) {
                        //phone
                        paramsPic.topMargin = 100;
                        paramsPic.bottomMargin = 80;
                    } else {
                        paramsPic.topMargin = 120;
                        paramsPic.bottomMargin = 110;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 160;
                        paramsPic.bottomMargin = 140;
                    } else {
                        paramsPic.topMargin = 300;
                        paramsPic.bottomMargin = 350;
                    }
                    break;
                // XXHIGH and XXXHIGH share values on this page too.
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsPic.topMargin = 270;
                    paramsPic.bottomMargin = 235;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsPic.topMargin = 270;
                    paramsPic.bottomMargin = 235;
                    break;
                default:
                    paramsPic.topMargin = 100;
                    paramsPic.bottomMargin = 80;
                    break;
            }
        } else if (mContent.equalsIgnoreCase("page6")) {
            view = inflater.inflate(R.layout.causes_page6, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);
            LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();
            // The values for page 6 are smaller than those for page 5 in most buckets; the XHIGH
            // tablet values are 280 top and 275 bottom.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsPic.topMargin = 40;
                    paramsPic.bottomMargin = 40;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 40;
                        paramsPic.bottomMargin = 40;
                    } else {
                        //tablet
                        paramsPic.topMargin = 125;
                        paramsPic.bottomMargin = 120;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsPic.topMargin = 80;
                    paramsPic.bottomMargin = 70;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    if (!Utils.isTablet(getActivity())) {
                        //phone
                        paramsPic.topMargin = 70;
                        paramsPic.bottomMargin = 60;
                    } else {
                        paramsPic.topMargin = 90;
                        paramsPic.bottomMargin = 110;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 110;
                        paramsPic.bottomMargin = 130;
                    } else {
                        paramsPic.topMargin = 280;
                        paramsPic.bottomMargin = 275;
                    }
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsPic.topMargin = 185;
                    paramsPic.bottomMargin = 180;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsPic.topMargin = 185;
                    paramsPic.bottomMargin = 180;
                    break;
                default:
                    paramsPic.topMargin = 70;
                    paramsPic.bottomMargin = 60;
                    break;
            }
        } else if (mContent.equalsIgnoreCase("page7")) {
            view = inflater.inflate(R.layout.causes_page7, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);
            LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();
            // Page 7 carries the largest margins among pages 5 to 9, up to 380 top and 450 bottom
            // on an XHIGH tablet.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsPic.topMargin = 40;
                    paramsPic.bottomMargin = 40;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 80;
                        paramsPic.bottomMargin = 100;
                    } else {
                        //tablet
                        paramsPic.topMargin = 170;
                        paramsPic.bottomMargin = 210;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsPic.topMargin = 130;
                    paramsPic.bottomMargin = 140;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    if (!Utils.isTablet(getActivity())) {
                        //phone
                        paramsPic.topMargin = 130;
                        paramsPic.bottomMargin = 140;
                    } else {
                        paramsPic.topMargin = 150;
                        paramsPic.bottomMargin = 180;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 230;
                        paramsPic.bottomMargin = 240;
                    } else {
                        paramsPic.topMargin = 380;
                        paramsPic.bottomMargin = 450;
                    }
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsPic.topMargin = 330;
                    paramsPic.bottomMargin = 390;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsPic.topMargin = 330;
                    paramsPic.bottomMargin = 390;
                    break;
                default:
                    paramsPic.topMargin = 130;
                    paramsPic.bottomMargin = 140;
                    break;
            }
        } else if (mContent.equalsIgnoreCase("page8")) {
            view = inflater.inflate(R.layout.causes_page8, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);
            LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();
            // The values for page 8 are 80 for both margins at TV, at HIGH on a phone and in the
            // default branch.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsPic.topMargin = 40;
                    paramsPic.bottomMargin = 40;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 40;
                        paramsPic.bottomMargin = 40;
                    } else {
                        //tablet
                        paramsPic.topMargin = 125;
                        paramsPic.bottomMargin = 140;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsPic.topMargin = 80;
                    paramsPic.bottomMargin = 80;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    if (!Utils.isTablet(getActivity())) {
                        //phone
                        paramsPic.topMargin = 80;
                        paramsPic.bottomMargin = 80;
                    } else {
                        paramsPic.topMargin = 110;
                        paramsPic.bottomMargin = 130;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 130;
                        paramsPic.bottomMargin = 140;
                    } else {
                        paramsPic.topMargin = 280;
                        paramsPic.bottomMargin = 290;
                    }
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsPic.topMargin = 185;
                    paramsPic.bottomMargin = 220;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsPic.topMargin = 185;
                    paramsPic.bottomMargin = 220;
                    break;
                default:
                    paramsPic.topMargin = 80;
                    paramsPic.bottomMargin = 80;
                    break;
            }
        } else if (mContent.equalsIgnoreCase("page9")) {
            view = inflater.inflate(R.layout.causes_page9, container, false);
            TextView textView = (TextView) view.findViewById(R.id.alarmTimeHoursTextView);
            textView.setTypeface(font);
            setTextSizeOfCauses(textView, density);

            ImageView mPicCauses = (ImageView) view.findViewById(R.id.pagerImageView);
            LinearLayout.LayoutParams paramsPic = (LinearLayout.LayoutParams) mPicCauses
                    .getLayoutParams();
            // The table for page 9 follows the same bucket layout as pages 5 to 8; the default
            // branch repeats the HIGH phone values.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    paramsPic.topMargin = 40;
                    paramsPic.bottomMargin = 40;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 60;
                        paramsPic.bottomMargin = 50;
                    } else {
                        //tablet
                        paramsPic.topMargin = 170;
                        paramsPic.bottomMargin = 130;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    paramsPic.topMargin = 110;
                    paramsPic.bottomMargin = 100;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    if (!Utils.isTablet(getActivity())) {
                        //phone
                        paramsPic.topMargin = 110;
                        paramsPic.bottomMargin = 100;
                    } else {
                        paramsPic.topMargin = 170;
                        paramsPic.bottomMargin = 160;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    if (!Utils.isTablet(getActivity())) {
                        paramsPic.topMargin = 160;
                        paramsPic.bottomMargin = 150;
                    } else {
                        paramsPic.topMargin = 360;
                        paramsPic.bottomMargin = 300;
                    }
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    paramsPic.topMargin = 270;
                    paramsPic.bottomMargin = 255;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    paramsPic.topMargin = 270;
                    paramsPic.bottomMargin = 255;
                    break;
                default:
                    paramsPic.topMargin = 110;
                    paramsPic.bottomMargin = 100;
                    break;
            }
        } else {
            // No page key matched, so the empty placeholder is returned.
            view = layout;
        }

        // Returns the inflated page, or the placeholder; it is never null here because every
        // branch assigns view.
        return view;
    }

    /**
     * Margin table shared by pages 3 and 4; it writes the top and bottom margins of the passed
     * params in place and returns nothing.
     */
    private void setParams(LinearLayout.LayoutParams paramsPic) {
        // Reads density again rather than taking it as a parameter; the result equals the value
        // onCreateView already read, since both come from the same display metrics.
        int density = getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                paramsPic.topMargin = 40;
                paramsPic.bottomMargin = 40;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                if (!Utils.isTablet(getActivity())) {
                    // On a MEDIUM phone, for example, this gives 90 px above and 100 px below the
                    // image, against 200 and 200 on a MEDIUM tablet.
                    paramsPic.topMargin = 90;
                    paramsPic.bottomMargin = 100;
                } else {
                    //tablet
                    paramsPic.topMargin = 200;
                    paramsPic.bottomMargin = 200;
                }
                break;
            case DisplayMetrics.DENSITY_TV:
                paramsPic.topMargin = 140;
                paramsPic.bottomMargin = 140;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                if (!Utils.isTablet(getActivity())) {
                    //phone
                    paramsPic.topMargin = 140;
                    paramsPic.bottomMargin = 140;
                } else {
                    paramsPic.topMargin = 240;
                    paramsPic.bottomMargin = 240;
                }
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                if (!Utils.isTablet(getActivity())) {
                    paramsPic.topMargin = 220;
                    paramsPic.bottomMargin = 230;
                } else {
                    paramsPic.topMargin = 380;
                    paramsPic.bottomMargin = 460;
                }
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                paramsPic.topMargin = 340;
                paramsPic.bottomMargin = 375;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                paramsPic.topMargin = 340;
                paramsPic.bottomMargin = 375;
                break;
            // Any dpi that is not an exact bucket constant uses the TV and HIGH phone values of
            // 140 each.
            default:
                paramsPic.topMargin = 140;
                paramsPic.bottomMargin = 140;
                break;
        }
    }

    /**
     * Overrides the XML text size only in two cases; on every other device the size from the
     * layout is kept.
     */
    private void setTextSizeOfCauses(TextView tv, int density) {
        // setTextSize(float) sets the size in sp units, so 12 here means 12 sp on a MEDIUM-density
        // phone.
        if (density == DisplayMetrics.DENSITY_MEDIUM) {
            if (!Utils.isTablet(getActivity())) {
                tv.setTextSize(12);
            }
        }
        // Because the first block only fires for a non-tablet, the two blocks cannot both apply as
        // long as Utils.isTablet returns the same answer on both calls.
        if (Utils.isTablet(getActivity())) {
            // Uses the first element of the array Utils returns; a tablet whose value there is 600
            // or less gets 14 sp, and a larger value keeps the XML size.
            if (Utils.getDisplayMetrics(getActivity())[0] <= 600) {
                tv.setTextSize(14);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the page key so onCreate can restore it on recreation; without this the field
        // would stay null after the fragment is rebuilt.
        outState.putString(KEY_CONTENT, mContent);
    }

}
