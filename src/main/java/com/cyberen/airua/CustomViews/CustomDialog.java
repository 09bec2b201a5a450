/*
 * Dialog whose body is a CustomDialogView; setContent writes the title text and hands the caller's
 * click handler down to that view, so the view's setUp code can read extras from it.
 */
package com.cyberen.airua.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyberen.airua.CustomViews.CustomDialogViews.CustomDialogView;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(String title, CustomDialogView customDialogView, DialogOnClickHandler handler) {
        ((TextView)findViewById(R.id.custom_dialog_title)).setText(title);

        // With a null handler setExtras is skipped, so the view's handler field keeps whatever it
        // already held.
        if (handler != null) {
            customDialogView.setExtras(handler);
        }
    }
}
