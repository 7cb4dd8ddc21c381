/*
 * Shows the terms of use: a headline in the light typeface, sized for phone or tablet, and a
 * WebView that loads a local HTML asset chosen by language and screen density. German locales get
 * the German asset and all others the English one. Phones under density 400 get the hdpi variant,
 * and other phones and every tablet get the xxhdpi one. Each start plays a slide-in transition.
 */
package at.samsung.powersleep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import at.samsung.powersleep.core.Utils;

import java.util.Locale;

public class TermsActivity extends Activity {

    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        float[] metrics = Utils.getDisplayMetrics(this);
        // Phones default to 22, rise to 25 above 700 and to 26 above 1000 in the first display
        // metric, the second check overriding the first; tablets use 36.
        int fontsize = 22;
        int density = getResources().getDisplayMetrics().densityDpi;

        if (!Utils.isTablet(this)) {
            if (metrics[0] > 700) {
                fontsize = 25;
            }
            if (metrics[0] > 1000) {
                fontsize = 26;
            }
        } else {
            fontsize = 36;
        }

        Typeface font = Utils.getLightTypeface(this);

        TextView title = (TextView) findViewById(R.id.headline);
        title.setTypeface(font);
        title.setTextSize(fontsize);

        WebView terms = (WebView) findViewById(R.id.terms);

        String termsurl = "";

        // Only the language code is compared, so any German-language locale, whatever its region,
        // gets the German asset.
        if (Locale.getDefault().getLanguage().equals("de")) {
            if (!Utils.isTablet(this)) {
                if ((density) < 400) {
                    termsurl = "file:///android_asset/termshdpi.html";
                } else {
                    termsurl = "file:///android_asset/termsxxhdpi.html";
                }
            } else {
                termsurl = "file:///android_asset/termsxxhdpi.html";
            }
        } else {
            if (!Utils.isTablet(this)) {
                if ((density) < 400) {
                    termsurl = "file:///android_asset/termshdpi-en.html";
                } else {
                    termsurl = "file:///android_asset/termsxxhdpi-en.html";
                }
            } else {
                termsurl = "file:///android_asset/termsxxhdpi-en.html";
            }
        }
        terms.loadUrl(termsurl);
        // Alpha 1 of 255 makes the background almost fully transparent black.
        terms.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // setLayerType exists only from API 11, hence the version check; the InlinedApi
        // suppression covers the inlined layer constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            terms.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the slide-in-left and slide-out-left animations each time the screen starts.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
