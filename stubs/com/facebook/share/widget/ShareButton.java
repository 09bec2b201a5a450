// Stand-in for the Facebook SDK's share button: a click starts an activity that shares the link.
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    private ShareLinkContent content;

    public ShareButton(Context context) {
        super(context);
        setText("Share");
        setOnClickListener(view -> getContext().startActivity(shareIntent(content)));
    }

    /** An intent that shares the content's link with whichever app takes it. */
    static Intent shareIntent(ShareLinkContent content) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
    }

    public void setShareContent(ShareLinkContent content) {
        this.content = content;
    }
}
