// A plain stand-in of the Facebook SDK's FacebookDialog (com.facebook.widget) for this app.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Shares a link through the Facebook app with an ACTION_SEND intent. */
public class FacebookDialog {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity mActivity;
    private final String mName;
    private final String mLink;
    private final String mDescription;

    private FacebookDialog(Activity activity, String name, String link, String description) {
        mActivity = activity;
        mName = name;
        mLink = link;
        mDescription = description;
    }

    /** Whether the Facebook app is installed. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the Facebook app with the name as subject and the description and link as text. */
    public void present() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, mName);
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + mLink);
        mActivity.startActivity(intent);
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class ShareDialogBuilder {

        private final Activity mActivity;
        private String mName;
        private String mLink;
        private String mDescription;

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            mLink = link;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            mName = name;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mActivity, mName, mLink, mDescription);
        }
    }
}
