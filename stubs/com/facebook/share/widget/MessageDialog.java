// Stand-in for the Facebook SDK's Messenger share dialog: it shares through the Messenger app, so it
// can show only where that app is installed to take the share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
    }

    public boolean canShow(ShareLinkContent content) {
        return activity.getPackageManager().resolveActivity(intent(content), 0) != null;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(intent(content));
    }

    private static Intent intent(ShareLinkContent content) {
        return ShareButton.shareIntent(content).setPackage(MESSENGER_PACKAGE);
    }
}
