/*
 * Message dialog with a title, a text and one OK button; setContent fills both texts and makes OK
 * run the optional handler, then fade out and remove the dialog.
 */
package com.cyberen.airua.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.R;

public class InfoDialog extends Dialog {

    public InfoDialog(Context context) {
        super(context);
    }

public InfoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

public InfoDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(String title, String message, DialogOnClickHandler handler) {
        ((TextView)findViewById(R.id.info_dialog_title)).setText(title);
        ((TextView)findViewById(R.id.info_dialog_message)).setText(message);

        findViewById(R.id.info_dialog_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onButtonClick receives no arguments, and with a null handler the button only
                // dismisses; the handler runs before the fade-out starts.
                if (handler != null) {
                    handler.onButtonClick();
                }
                InfoDialog.this.dismiss();
            }
        });
    }
}
