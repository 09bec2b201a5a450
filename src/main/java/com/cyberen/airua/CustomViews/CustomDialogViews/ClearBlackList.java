/*
 * Confirmation form inside a CustomDialog for emptying the user's blacklist. Cancel just closes
 * it; Yes shows the loading screen, asks DatabaseManager to clear the list, and then reports the
 * outcome in an info dialog on the current activity.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.R;

import javax.annotation.Nullable;

public class ClearBlackList extends CustomDialogView {

    public ClearBlackList(Context context) {
        super(context);
    }

    public ClearBlackList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearBlackList(Context context, AttributeSet attrs, int defStyleAttr) {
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

        findViewById(R.id.custom_dialog_yes_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured as final so both asynchronous callbacks report to the activity that was
                // current when Yes was tapped, even if another activity becomes current later.
                final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

                // The loading screen stays up until one of the two callbacks runs.
                activity.showLoadingScreen();
                DatabaseManager.getInstance().clearBlacklist(new SuccessFailureHandler() {
                    @Override
                    public void onSuccess(@Nullable Object... object) {
                        // The result dialog is shown before the loading screen is dismissed and
                        // this form is closed.
                        DialogManager.getInstance().showInfoDialog(
                                activity,
                                activity.getString(R.string.success_title),
                                activity.getString(R.string.successful_clear_blacklist),
                                null);
                        activity.dismissLoadingScreen();
                        dismiss();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the form stays open, so the user can retry or cancel; a null
                        // exception falls back to a generic error text.
                        DialogManager.getInstance().showInfoDialog(
                                activity,
                                activity.getString(R.string.error_title),
                                e != null ? e.getLocalizedMessage() : activity.getString(R.string.error_while_performing_task_message),
                                null);
                        activity.dismissLoadingScreen();
                    }
                });
            }
        });
    }
}
