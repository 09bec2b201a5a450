/*
 * A dialog view that shows another user's avatar, name and ID, and on send creates a conversation
 * with them from a nickname and a greeting. setUp reads the target user from the dialog handler,
 * fills the header and wires the cancel and send buttons. startConversation reads both fields,
 * closes the dialog and builds a Conversation with a generated ID. It stores the conversation
 * through FirestoreManager, then opens ConversationActivity with it on success or shows an error
 * dialog on failure.
 */
package com.cyberen.airua.CustomViews.CustomDialogViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Activities.ConversationActivity;
import com.cyberen.airua.Interfaces.NavigationHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.ApplicationManager;
import com.cyberen.airua.Managers.AuthManager;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.Managers.NavigationManager;
import com.cyberen.airua.Managers.StorageManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.R;

import java.util.HashMap;
import java.util.Map;

public class StartConversation extends CustomDialogView {
    AiruaUser user;

    public StartConversation(Context context) {
        super(context);
    }

    public StartConversation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartConversation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setUp() {
        // The key passed is null, so the handler must return the user for any key; HomeFragment's
        // handler does. setUp has to run before a send, because startConversation reads this field
        // for the receiver ID.
        user = (AiruaUser)this.handler.getExtra(null);

        // setAvatar is keyed by the user's Firebase ID, and the stored image is then loaded into
        // the same view.
        ApplicationManager.getInstance().setAvatar(user.firebaseID, findViewById(R.id.profile_image));
        StorageManager.getInstance().loadImageIntoImageView(user, findViewById(R.id.profile_image));

        ((TextView)findViewById(R.id.title_text_view)).setText(user.fullname);
        ((TextView)findViewById(R.id.subtitle_text_view)).setText(user.airuaID);

        findViewById(R.id.custom_dialog_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.custom_dialog_send_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startConversation();
            }
        });
    }

    private void startConversation() {
        String senderName = ((EditText)findViewById(R.id.nick_name_edit_text)).getText().toString();
        String content = ((EditText)findViewById(R.id.greeting_edit_text)).getText().toString();

        // If either field is empty, the tap does nothing: the dialog stays open and no message is
        // shown.
        if(senderName.isEmpty() || content.isEmpty()) {
            return;
        }

        // The dialog closes before the write starts, so a failure is reported in a separate info
        // dialog rather than here.
        dismiss();

        final BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        // The ID is generated locally for the collection named by the db_conversations_string
        // resource, before anything is written.
        final String conversationID = FirestoreManager.getInstance().getAutoID(activity.getString(R.string.db_conversations_string));
        final String senderID = AuthManager.getInstance().getCurrentAiruaUser().firebaseID;
        final String receiverID = user.firebaseID;

        // The current user's Firebase ID fills both the sender argument and the seventh argument,
        // and the time comes from getCurrentSecondTime.
        final Conversation conversation = new Conversation(
                conversationID,
                senderID,
                senderName,
                receiverID,
                content,
                ApplicationManager.getInstance().getCurrentSecondTime(),
                senderID,
                true
        );

        FirestoreManager.getInstance().addConversation(conversation, new SuccessFailureHandler() {
            @Override
            public void onSuccess(Object... params) {
                // The conversation built locally is the one handed on, under the
                // conversation_string key that HomeFragment also uses when it opens a
                // conversation.
                NavigationHandler navigationHandler = new NavigationHandler() {
                    @Override
                    public Map<String, Object> getExtras() {
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put(activity.getString(R.string.conversation_string), conversation);
                        return extras;
                    }
                };

                NavigationManager.getInstance().navigateToActivity(activity, true, ConversationActivity.class, navigationHandler);
            }

            @Override
            public void onFailure(Exception e) {
                // The captured activity is the one that was active when send was tapped; it is
                // also used to resolve the strings.
                DialogManager.getInstance().showInfoDialog(activity, activity.getString(R.string.error_title), activity.getString(R.string.error_while_performing_task_message), null);
            }
        });
    }
}
