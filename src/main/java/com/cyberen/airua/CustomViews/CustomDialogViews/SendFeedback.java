/*
 * Feedback form inside a CustomDialog. Cancel closes it. OK reads the text, ignores empty input,
 * closes the form at once and sends the text through DatabaseManager, then reports the result with
 * an info dialog on the activity captured before sending.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.R;

import javax.annotation.Nullable;

public class SendFeedback extends CustomDialogView {

    public SendFeedback(Context context) {
        super(context);
    }

    public SendFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendFeedback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUp() {
        findViewById(R.id.custom_dialog_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.custom_dialog_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = ((EditText)findViewById(R.id.feedback_edit_text)).getText().toString();

                // Empty text does nothing and keeps the form open; a lone space is not empty and
                // would be sent.
                if (feedback.isEmpty()) {
                    return;
                }

                // Captured before dismiss and the send, so the later callbacks can still show
                // dialogs after this view is removed.
                final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

                // Unlike the other forms, this one closes before the request finishes and shows no
                // loading screen, so a failed send cannot be retried without reopening the form.
                dismiss();
                DatabaseManager.getInstance().sendFeedback(feedback, new SuccessFailureHandler() {

                    @Override
                    public void onSuccess(@Nullable Object... object) {
                            DialogManager.getInstance().showInfoDialog(
                                 activity,
                                 activity.getString(R.string.success_title),
                                 activity.getString(R.string.feedback_thank_you),
                                 null);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A null exception falls back to the generic error text.
                        DialogManager.getInstance().showInfoDialog(
                                 activity,
                                 activity.getString(R.string.error_title),
                                 e != null ? e.getLocalizedMessage() : activity.getString(R.string.error_while_performing_task_message),
                                 null);
                    }
                });
            }
        });
    }
}
