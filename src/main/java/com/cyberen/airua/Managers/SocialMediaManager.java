/*
 * Shares the app link, read from a string resource, through the Facebook SDK. Both methods use the
 * activity NavigationManager reports as current as their context, so that activity must be set
 * before either runs.
 */
package com.cyberen.airua.Managers;

import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareButton;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.R;

public class SocialMediaManager
{
    private static SocialMediaManager instance;

    public static SocialMediaManager getInstance()
    {
        if (instance == null)
            instance = new SocialMediaManager();

        return instance;
    }

    public void shareOnFacebook()
    {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        Uri uriToShare = Uri.parse(activity.getString(R.string.share_airua_url));

        ShareLinkContent toShare = new ShareLinkContent.Builder().setContentUrl(uriToShare).build();

        // A ShareButton built in code and clicked programmatically starts the SDK's share flow
        // without being placed in any layout.
        ShareButton shareButton = new ShareButton(activity);
        shareButton.setShareContent(toShare);

        shareButton.performClick();
    }

    public void shareOnMessenger()
    {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        Uri uriToShare = Uri.parse(activity.getString(R.string.share_airua_url));

        ShareLinkContent toShare = new ShareLinkContent.Builder().setContentUrl(uriToShare).build();

        MessageDialog shareDialog = new MessageDialog(activity);
        shareDialog.setShouldFailOnDataError(false);
        // When Messenger cannot show this content, an info dialog tells the user instead of the
        // share silently doing nothing.
        if (shareDialog.canShow(toShare))
        {
            shareDialog.show(toShare);
        }
        else
        {
            DialogManager.getInstance().showInfoDialog(activity, activity.getString(R.string.error_title), activity.getString(R.string.cannot_share_messenger), null);
        }
    }
}
