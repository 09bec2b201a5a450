package com.cyberen.airua.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.ModelingClasses.Message;
import com.cyberen.airua.R;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Shows the messages of one Conversation. The previous activity's handler must carry that
 * Conversation in its extras under the conversation_string key; initialSetUp reads it without a
 * null check.
 */
public class ConversationActivity extends BaseActivity{

    // Stores the messages in this conversation.
    private LinkedList<Message> messages = new LinkedList<>();

    // Stores the linked Conversation object, set in initialSetUp()
    private Conversation conversation;
    /**
     * Filled asynchronously by the user lookup in initialSetUp, so it stays null until that result
     * arrives.
     */
    private AiruaUser otherUser;

    // Stores the Adapter necessary for the RecyclerView
    private CustomAdapter adapter;

    // Stores the EditText for user to input message.
    private EditText contentEditText;

    // Stores the listener for this conversation's messages, removed when the activity is destroyed.
    private ListenerRegistration messagesRegistration;

    /**
     * Called when the activity is first created. This method will load all the
     * messages in the conversation.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The content view must exist before initialSetUp looks up views, and
        // initialSetUp must set conversation and adapter before the load callback below uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        initialSetUp();

        // Retrieve all the messages in this conversation.
        messagesRegistration = firestoreManager.loadConversation(conversation, new DatabaseResultHandler() {
            @Override
            public void onAdded(Object object) {
                // Each result is appended at the end and only that one row is notified, so display
                // order follows the order in which the callbacks arrive.
                messages.add((Message)object);
                adapter.notifyItemInserted(messages.size()-1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messagesRegistration.remove();
    }

    /**
     * Called when the back button is clicked.
     *
     * @param view The view that corresponds with this method.
     */
    public void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Called when the send button is clicked.
     *
     * @param view The view that corresponds with this method, i.e. the send button.
     */
    public void onSendClicked(View view) {
        // Only an empty field is ignored; whitespace-only text is still sent.
        if (contentEditText.getText().toString().isEmpty()) return;
        // Requires a current AiruaUser in authManager. The time is taken on this device when send
        // is pressed.
        Message message = new Message(contentEditText.getText().toString(),
                authManager.getCurrentAiruaUser().firebaseID, applicationManager.getCurrentSecondTime());
        firestoreManager.addMessageToConversation(conversation, message);
        // The field is cleared as soon as the add request is made, whatever its outcome.
        contentEditText.setText("");

        // Tell the database that there is a new message
        HashMap<String, Object> updates = new HashMap<>();
        // The conversation summary is written as a separate update from the message itself. The
        // update marks a new message and copies the sender, content and time just sent.
        updates.put(getString(R.string.conversation_has_new_message), true);
        updates.put(getString(R.string.conversation_last_message_sender_id), message.senderID);
        updates.put(getString(R.string.conversation_last_message_content), message.content);
        updates.put(getString(R.string.conversation_last_message_time), message.time);
        firestoreManager.updateConversation(conversation, updates);
    }

    /**
     * Gets called when the options button is clicked.
     *
     * @param view The view that corresponds with this method, i.e. the options button.
     */
    public void onOptionsClicked(View view) {
        DialogOnClickHandler handler = new DialogOnClickHandler() {
            @Override
            public Object getExtra(String key) {
                // Any key other than conversation_string yields otherUser, which may still be null
                // if its lookup has not returned.
                if (key.equals(getString(R.string.conversation_string)))
                    return conversation;
                return otherUser;
            }

            @Override
            public void onButtonClick(Object... args) {}
        };

        // The handler's onButtonClick is empty, so the dialog uses the handler only through
        // getExtra.
        dialogManager.showCustomDialog(this, getString(R.string.conversation_options_title),
                DialogManager.DialogType.ConversationOptions, handler);
    }

    /**
     * Get some necessary data and assign appropriate variable with them.
     * <p>
     * This method will get the name title TextView, the body RecyclerView and the profile pic and
     * assign the profile pic to the imageView.
     */
    private void initialSetUp() {
        // Get some views
        contentEditText = findViewById(R.id.message_content_edit_text);
        // Declared final so the lookup callback below can set the name once the result arrives.
        final TextView nameTitleTextView = findViewById(R.id.name_title_text_view);
        final ImageView profileImageView = findViewById(R.id.profile_image);

        // Set the imageView to display this avatar
        conversation = (Conversation) handlerFromPreviousActivity.getExtras().get(getString(R.string.conversation_string));
        // The avatar is set from the conversation ID first. When the current user is the sender,
        // the profile image load below targets the same ImageView.
        applicationManager.setAvatar(conversation.ID, profileImageView);

        // Retrieve data
        if (conversation.isCurrentUserSender()) {
            // Retrieve the other user and their profile picture from the storage.
            firestoreManager.getAiruaUserByFirebaseID(conversation.receiverID, new DatabaseResultHandler() {
                @Override
                public void onAdded(Object object) {
                    // The title stays unset until the receiver record is returned.
                    otherUser = (AiruaUser)object;
                    nameTitleTextView.setText(otherUser.fullname);
                }
            });
            storageManager.loadImageIntoImageView(
                    new String[]{
                            getString(R.string.storage_profile_image_string),
                            conversation.receiverID}, profileImageView);
        } else {
            // Retrieve the other user.
            firestoreManager.getAiruaUserByFirebaseID(conversation.senderID, new DatabaseResultHandler() {
                @Override
                public void onAdded(Object object) {
                    otherUser = (AiruaUser)object;
                }
            });
            // For a received conversation, the title uses the stored nickname straight away and no
            // profile image is loaded. The sender lookup above only fills otherUser.
            nameTitleTextView.setText(conversation.senderNickname);
        }

        // Setup recycler view
        adapter = new CustomAdapter();
        // The adapter reads the shared messages list directly, so it needs no data handed over
        // here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.conversation_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * A {@link android.support.v7.widget.RecyclerView.Adapter}.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        /**
         * Creates a new ViewHolder with the cell_message layout.
         * <p>
         * {@inheritDoc}
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the cell itself.
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View cellContainer = layoutInflater.inflate(R.layout.cell_message, parent, false);
            return new ViewHolder(cellContainer);
        }

        /**
         * Sets the content of the holder according to the {@link Message} item at the specified
         * position in the {@link ConversationActivity#messages}.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Holders are recycled, so updateContent resets every view it shows or hides rather
            // than relying on the previous binding.
            holder.updateContent(messages.get(position));
            // Setting the listener on each bind replaces the one left over from an earlier
            // binding.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current adapter position is read at click time, because the bind-time
                    // position can go stale after later inserts.
                    holder.onClicked(holder.getAdapterPosition());
                }
            });
        }

        /**
         * Returns the size of the list that holds the Message object in this conversation.
         *
         * {@inheritDoc}
         */
        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * A {@link android.support.v7.widget.RecyclerView.ViewHolder}.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            // TextView to hold message sent and received.
            TextView sentMessage;
            /**
             * Each cell holds both a sent and a received view; updateContent shows exactly one of
             * the two messages.
             */
            TextView receivedMessage;

            // TextView to hold time of message sent or received.
            TextView sentTime;
            TextView receivedTime;

            // Stores view
            View view;

            /**
             * Constructor for {@link ViewHolder}, initialises all views within the {@link View}.
             *
             * @param view The view that represents the UI with all views.
             */
            ViewHolder(View view) {
                // All four views must exist in cell_message; updateContent uses them without null
                // checks.
                super(view);

                this.view = view;

                receivedMessage = this.view.findViewById(R.id.received_message);
                sentMessage = this.view.findViewById(R.id.sent_message);
                receivedTime = this.view.findViewById(R.id.received_time_text_view);
                sentTime = this.view.findViewById(R.id.sent_time_text_view);
            }

            /**
             * Updates the content of the cell to the content of the item passed in.
             *
             * @param message The message that this cell represents.
             */
            void updateContent(Message message) {
                // Hide sent and received time first, then the message.
                sentTime.setVisibility(View.GONE);
                // Hiding both times on every bind keeps a time toggled open on a recycled cell
                // from showing on its new message.
                receivedTime.setVisibility(View.GONE);

                // Display either receivedM... or sentM...
                if (message.senderID.equals(authManager.getCurrentAiruaUser().firebaseID)) {
                    // A message counts as sent when its senderID equals the current AiruaUser's
                    // firebaseID.
                    sentMessage.setText(message.content);
                    sentTime.setText(applicationManager.convertToTimeString(message.time));
                    sentMessage.setVisibility(View.VISIBLE);
                    receivedMessage.setVisibility(View.GONE);
                } else {
                    receivedMessage.setText(message.content);
                    receivedTime.setText(applicationManager.convertToTimeString(message.time));
                    receivedMessage.setVisibility(View.VISIBLE);
                    sentMessage.setVisibility(View.GONE);
                }
            }

            /**
             * Called when the cell is clicked. Will toggle the time of the message.
             *
             * @param position The position of the cell in the RecyclerView.
             */
            void onClicked(int position) {
                // Show the time of message.
                if (messages.get(position).senderID.equals(authManager.getCurrentAiruaUser().firebaseID)) {
                    // Each click flips the time between VISIBLE and GONE, on the same side that
                    // updateContent chose.
                    sentTime.setVisibility(sentTime.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                } else {
                    receivedTime.setVisibility(receivedTime.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                }
            }
        }
    }
}
