/*
 * Password-change form shown inside a CustomDialog. setUp wires Cancel to close the dialog and OK
 * to check the three text fields locally; tryChangePassword runs only when all three are filled
 * and the two new entries match. That method chains two AuthManager calls, first reauthentication
 * with the current password and then the update, and keeps the loading screen up until one fails
 * or both succeed. Every message appears through DialogManager on the activity that
 * NavigationManager reports as current.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.R;

import javax.annotation.Nullable;

public class ChangePassword extends CustomDialogView {

    public ChangePassword(Context context) {
        super(context);
    }

    public ChangePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangePassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the layout is inflated, because the buttons and fields are looked up by id.
     */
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
                BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
                String currentPassword = ((EditText) findViewById(R.id.current_password_edit_text)).getText().toString();
                String newPassword = ((EditText) findViewById(R.id.new_password_edit_text)).getText().toString();
                String confirmNewPassword = ((EditText) findViewById(R.id.confirm_new_password_edit_text)).getText().toString();

                // Any blank field stops here with an error dialog, and the form stays open so the
                // user can correct it. Whitespace is not blank for isEmpty, so a lone " " passes
                // this check.
                if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmNewPassword.isEmpty()) {
                    DialogManager.getInstance().showInfoDialog(
                            activity,
                            activity.getString(R.string.error_title),
                            activity.getString(R.string.empty_field_message),
                            null);
                    return;
                }

                // Compared with equals, so case and trailing spaces count: "abc" and "abc " are
                // rejected as different.
                if (!newPassword.equals(confirmNewPassword)) {
                    DialogManager.getInstance().showInfoDialog(
                            activity,
                            activity.getString(R.string.error_title),
                            activity.getString(R.string.password_not_matched_message),
                            null);
                    return;
                }

                tryChangePassword(currentPassword, newPassword);
            }
        });
    }

    /**
     * The update is attempted only inside the reauthentication success callback, so a wrong
     * current password never reaches updatePassword. The activity is captured once here and reused
     * in both callbacks.
     */
    private void tryChangePassword(String currentPassword, String newPassword) {
        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        activity.showLoadingScreen();
        AuthManager.getInstance().reauthenticatePassword(currentPassword, new SuccessFailureHandler() {

            @Override
            public void onSuccess(@Nullable Object... object) {
                AuthManager.getInstance().updatePassword(newPassword, new SuccessFailureHandler() {

                    @Override
                    public void onSuccess(@Nullable Object... object) {
                        // On success the loading screen and this form close first, then the
                        // confirmation dialog appears.
                        activity.dismissLoadingScreen();
                        dismiss();
                        DialogManager.getInstance().showInfoDialog(
                                activity,
                                activity.getString(R.string.success_title),
                                activity.getString(R.string.successful_password_change),
                                null);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // If the update fails, the form stays open; the exception's message is
                        // preferred, with a generic text when no exception is passed.
                        activity.dismissLoadingScreen();
                        DialogManager.getInstance().showInfoDialog(
                                activity,
                                activity.getString(R.string.error_title),
                                e != null ? e.getLocalizedMessage() : activity.getString(R.string.error_while_performing_task_message),
                                null);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A null exception from reauthentication is shown as a wrong current password;
                // otherwise the exception's own message is shown.
                activity.dismissLoadingScreen();
                DialogManager.getInstance().showInfoDialog(
                        activity,
                        activity.getString(R.string.error_title),
                        e != null ? e.getLocalizedMessage() : activity.getString(R.string.wrong_current_password),
                        null);
            }
        });
    }
}
