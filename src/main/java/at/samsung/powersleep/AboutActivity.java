/*
 * Fills the about screen: the headline and version views get the light typeface, and the version
 * view shows the manifest's version name through the about_version string. Each start of the
 * screen slides it in from the left.
 */
package at.samsung.powersleep;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import at.samsung.powersleep.core.Utils;

/**
 * Shows the app's name and the version name from the manifest.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView name = (TextView) findViewById(R.id.headline);
        TextView version = (TextView) findViewById(R.id.aboutversion);
        Utils.setTypeFace(Utils.getLightTypeface(this), name, version);

        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the slide is requested again each time the
        // screen comes back to the front.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
