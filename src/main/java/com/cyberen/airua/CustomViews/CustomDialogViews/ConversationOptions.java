/*
 * Options sheet for one conversation, shown in a CustomDialog. Its data come from the handler set
 * through setExtras: the Conversation and the other AiruaUser are fetched by keys taken from
 * string resources. setUp registers this class as the listener for every button, and onClick first
 * closes the dialog, then deletes, blacklists or reports depending on which button was tapped.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.DatabaseManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.R;

public class ConversationOptions extends CustomDialogView implements View.OnClickListener {

    public ConversationOptions(Context context) {
        super(context);
    }

    public ConversationOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUp() {
        // handler must already be set by setExtras before setUp runs, since the conversation is
        // read from it here.
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        Conversation conversationToManage = (Conversation)handler.getExtra(activity.getString(R.string.conversation_string));

        findViewById(R.id.custom_dialog_done_button).setOnClickListener(this);
        findViewById(R.id.delete_conversation_button).setOnClickListener(this);
        findViewById(R.id.blacklist_button).setOnClickListener(this);
        // When isCurrentUserSender is true the report button is hidden and gets no listener, so it
        // can never reach the report branch.
        if (conversationToManage.isCurrentUserSender()) {
            findViewById(R.id.report_user_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.report_user_button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before any action runs, so each branch executes while the sheet is
        // already fading out.
        dismiss();

        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        switch (view.getId()) {
            case R.id.custom_dialog_done_button:
                break;
            // Blacklisting also deletes the conversation, then leaves the screen through
            // onBackPressed on the current activity.
            case R.id.blacklist_button:
                FirestoreManager.getInstance().deleteConversation((Conversation)handler.getExtra(activity.getString(R.string.conversation_string)));
                DatabaseManager.getInstance().addUserToBlacklist((AiruaUser)handler.getExtra(activity.getString(R.string.db_users_string)));
                NavigationManager.getInstance().getCurrentActiveActivity().onBackPressed();
                break;
            case R.id.delete_conversation_button:
                FirestoreManager.getInstance().deleteConversation((Conversation)handler.getExtra(activity.getString(R.string.conversation_string)));
                NavigationManager.getInstance().getCurrentActiveActivity().onBackPressed();
                break;
            // This first checks whether the current user already reported the other user;
            // reportUser runs only when the callback's first value is false, so duplicate reports
            // are skipped.
            case R.id.report_user_button:
                DatabaseManager.getInstance().isUserAlreadyReportedByMe((AiruaUser)handler.getExtra(activity.getString(R.string.db_users_string)), new SuccessFailureHandler() {

                    @Override
                    public void onSuccess(Object... object) {
                        // The user is read from the handler again, not reused from the outer
                        // lookup. object[0] must be a Boolean, or the cast throws.
                        AiruaUser user = (AiruaUser)ConversationOptions.this.handler.getExtra(activity.getString(R.string.db_users_string));
                        boolean isReported = (Boolean)object[0];

                        if (!isReported) {
                            DatabaseManager.getInstance().reportUser(user);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                break;
        }
    }
}
