/*
 * Share sheet inside a CustomDialog. Done closes it, and the Facebook and Messenger buttons both
 * go to this class's onClick, which calls the matching SocialMediaManager share method and leaves
 * the dialog open.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyberen.airua.Managers.SocialMediaManager;
import com.cyberen.airua.R;

public class ShareAirua extends CustomDialogView implements View.OnClickListener {

    public ShareAirua(Context context) {
        super(context);
    }

    public ShareAirua(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareAirua(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUp() {
        findViewById(R.id.custom_dialog_done_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.share_facebook_button).setOnClickListener(this);
        findViewById(R.id.share_messenger_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id other than the Facebook button falls to the Messenger branch, so another button
        // registered with this listener would also share on Messenger.
        if (view.getId() == R.id.share_facebook_button) {
            SocialMediaManager.getInstance().shareOnFacebook();
        } else { // share_messenger_button
            System.out.println("adsfasdfasdfas");
            SocialMediaManager.getInstance().shareOnMessenger();
        }
    }
}
