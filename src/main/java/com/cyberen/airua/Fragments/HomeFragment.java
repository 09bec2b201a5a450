/*
 * A main-page fragment that lists the current user's conversations, newest first, from a live
 * database listener. While the search box has focus, the same RecyclerView shows user search
 * results instead. isSearching decides which list the adapter reads and whether conversation
 * updates notify it. Each submitted query searches users by the selected type and appends results
 * that are not already listed. Tapping a conversation opens it. Tapping a found user opens an
 * existing conversation with them, or shows the start-conversation dialog unless that user has
 * blacklisted the current user.
 */
package com.cyberen.airua.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberen.airua.Activities.ConversationActivity;
import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.Interfaces.DialogOnClickHandler;
import com.cyberen.airua.Interfaces.NavigationHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.Managers.DialogManager;
import com.cyberen.airua.Managers.FirestoreManager;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.R;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HomeFragment extends MainPageBaseFragment implements View.OnClickListener {
    /**
     * One adapter serves both lists; switchContent refreshes it whenever the mode changes.
     */
    private CustomAdapter adapter;

    private View searchTypeSelectionViews;
    private View noConversationView;
    private SearchView searchView;

    /**
     * Each submitted search uses this type; selectSearchType changes it and restyles the three
     * buttons.
     */
    private FirestoreManager.SearchType searchType = FirestoreManager.SearchType.byAiruaID;
    private boolean isSearching = false;

    private TextView airuaIDTextView;
    private TextView emailTextView;
    private TextView nameTextView;

    /**
     * Kept in descending lastMessageTime order by updateConversations.
     */
    private ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * Cleared on each submit; a user already present by equals is not added again.
     */
    private LinkedList<AiruaUser> foundUsers = new LinkedList<>();

    private View view;

    /**
     * The conversation listener, started with the first view and removed when the fragment is
     * destroyed.
     */
    private ListenerRegistration conversationsRegistration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // The root is inflated only once and then reused. This way setUpViews and
        // loadConversations run only once, and only one conversation listener is registered.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_home, root, false);

        setUpViews();

        loadConversations();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration is null if no view was ever created.
        if (conversationsRegistration != null) {
            conversationsRegistration.remove();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_type_airua_id:
                selectSearchType(FirestoreManager.SearchType.byAiruaID);
                break;
            case R.id.search_type_email:
                selectSearchType(FirestoreManager.SearchType.byEmail);
                break;
            case R.id.search_type_name:
                selectSearchType(FirestoreManager.SearchType.byName);
                break;
            case R.id.cancel_button:
                switchContent(false);
                break;
        }
    }

    /**
     * The flag is set before notifyDataSetChanged so that the rebind reads the right list. Leaving
     * search keeps foundUsers until the next submit.
     */
    private void switchContent(boolean isSearching) {
        this.isSearching = isSearching;

        adapter.notifyDataSetChanged();

        if (isSearching) {
            searchTypeSelectionViews.setVisibility(View.VISIBLE);
        } else {
            searchTypeSelectionViews.setVisibility(View.GONE);
            // Passing false for submit clears the text without firing onQueryTextSubmit.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    private void setUpViews() {
        searchTypeSelectionViews = view.findViewById(R.id.search_type_selection_views);
        noConversationView = view.findViewById(R.id.not_found_views);
        searchView = view.findViewById(R.id.search_box);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus enters search mode; losing focus leaves it unchanged until
                // cancel is tapped.
                if (hasFocus) {
                    switchContent(hasFocus);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The old results are cleared and the adapter notified before the asynchronous
                // search starts adding new ones.
                foundUsers.clear();
                adapter.notifyDataSetChanged();

                firestoreManager.searchUsersByKey(searchType, query, new DatabaseResultHandler() {
                    @Override
                    public void onAdded(Object item) {
                        AiruaUser user = (AiruaUser)item;

                        for (AiruaUser someUser : foundUsers) {
                            if (someUser.equals(user)) {
                                return;
                            }
                        }

                        foundUsers.add(user);

                        adapter.notifyItemInserted(foundUsers.size() - 1);
                    }
                });

                // Returning true marks the query as handled, so SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone does nothing; a search runs only on submit.
                return false;
            }
        });

        airuaIDTextView = view.findViewById(R.id.search_type_airua_id);
        emailTextView = view.findViewById(R.id.search_type_email);
        nameTextView = view.findViewById(R.id.search_type_name);

        airuaIDTextView.setOnClickListener(this);
        emailTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        adapter = new CustomAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity());

        RecyclerView recyclerView = view.findViewById(R.id.home_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void loadConversations() {
        // Added and changed conversations take the same path, an insert in time order, after a
        // changed one leaves its old place. Only onRemoved passes true.
        conversationsRegistration = firestoreManager.getConversationsForUser(authManager.getCurrentAiruaUser(), new DatabaseResultHandler() {
            @Override
            public void onAdded(Object item) {
                updateConversations((Conversation)item, false);
            }

            @Override
            public void onChanged(Object item) {
                updateConversations((Conversation)item, false);
            }

            @Override
            public void onRemoved(Object item) {
                updateConversations((Conversation)item, true);
            }
        });
    }

    /**
     * Only the stored type and the button styles change here: the selected type is green and bold,
     * the others white and regular. The current results are not searched again.
     */
    private void selectSearchType(FirestoreManager.SearchType searchType) {
        this.searchType = searchType;

        airuaIDTextView.setBackgroundResource(searchType == FirestoreManager.SearchType.byAiruaID ? R.drawable.green_button : R.drawable.white_button);
        airuaIDTextView.setTypeface(searchType == FirestoreManager.SearchType.byAiruaID ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        emailTextView.setBackgroundResource(searchType == FirestoreManager.SearchType.byEmail ? R.drawable.green_button : R.drawable.white_button);
        emailTextView.setTypeface(searchType == FirestoreManager.SearchType.byEmail ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        nameTextView.setBackgroundResource(searchType == FirestoreManager.SearchType.byName ? R.drawable.green_button : R.drawable.white_button);
        nameTextView.setTypeface(searchType == FirestoreManager.SearchType.byName ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Matches by equals. An unknown conversation is inserted in time order, and a known one is
     * removed, then inserted again in time order unless it was removed from the database.
     */
    private void updateConversations(Conversation conversation, boolean receivedForRemoving) {
        // -1 means the conversation is not in the list yet.
        int foundIndex = -1;

        for (int i = 0; i < conversations.size(); i++) {
            Conversation someConversation = conversations.get(i);
            if (someConversation.equals(conversation)) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex == -1) {
            // The empty-state view is hidden on an insert and shown when the last one is removed.
            noConversationView.setVisibility(View.GONE);

            // Insert right after the last conversation that is newer than this one
            int addIndex = -1;

            for (int i = conversations.size() - 1; i >= 0; i--) {
                if (conversation.lastMessageTime < conversations.get(i).lastMessageTime) {
                    addIndex = i;

                    break;
                }
            }

            // For example, with times [50, 40, 30] and a new time of 35, the scan stops at 40
            // (index 1) and inserts at 2, giving [50, 40, 35, 30]. A time of 60 finds nothing
            // newer, so -1 + 1 puts it at index 0. An equal time of 40 goes before the existing
            // 40.
            addIndex += 1;

            // While searching, the adapter shows the found users; leaving search refreshes the
            // whole list, so the adapter hears of conversation changes only outside search.
            conversations.add(addIndex, conversation);
            if (!isSearching) adapter.notifyItemInserted(addIndex);
        } else {
            if (receivedForRemoving) {
                conversations.remove(foundIndex);
                if (!isSearching) adapter.notifyItemRemoved(foundIndex);
                if (conversations.isEmpty()) noConversationView.setVisibility(View.VISIBLE);
            } else {
                conversations.remove(foundIndex);
                if (!isSearching) adapter.notifyItemRemoved(foundIndex);
                // After the removal, the recursive call no longer finds the conversation, so it
                // reinserts it at its new time position; the recursion goes only one level deep.
                updateConversations(conversation, false);
            }
        }
    }

    /**
     * The adapter reads the fragment's lists and isSearching directly, so each change to them must
     * be followed by a notify call.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home_people, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            if (isSearching) {
                // The position indexes whichever list getItemCount used.
                holder.updateContent(foundUsers.get(position));
            } else {
                holder.updateContent(conversations.get(position));
            }

            // getAdapterPosition is read at click time, so the row maps to its current index after
            // later inserts or removals, not its bind-time position. A tap while the list is
            // changing, with no position, does nothing.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        holder.onClicked(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return isSearching ? foundUsers.size() : conversations.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            TextView titleTextView;
            TextView subtitleTextView;
            TextView endTextView;
            ImageView profileImage;
            // The user or conversation last bound, so that a late lookup for another one is dropped.
            Object shownItem;

            ViewHolder(View itemView) {
                super(itemView);

                view = itemView;
                titleTextView = view.findViewById(R.id.title_text_view);
                subtitleTextView = view.findViewById(R.id.subtitle_text_view);
                endTextView = view.findViewById(R.id.end_text_view);
                profileImage = view.findViewById(R.id.profile_image);
            }

            /**
             * A user row has a regular-weight title and a hidden time field. The avatar is set by
             * Firebase ID before the stored image is loaded.
             */
            void updateContent(AiruaUser user) {
                shownItem = user;
                titleTextView.setText(user.fullname);
                titleTextView.setTypeface(Typeface.DEFAULT);
                subtitleTextView.setText(user.airuaID);
                endTextView.setVisibility(View.GONE);

                applicationManager.setAvatar(user.firebaseID, profileImage);
                storageManager.loadImageIntoImageView(user, profileImage);
            }

            void updateContent(final Conversation conversation) {
                shownItem = conversation;
                // Here the avatar is keyed by the conversation's ID, not by a user ID.
                applicationManager.setAvatar(conversation.ID, profileImage);

                if (conversation.isCurrentUserSender()) {
                    // The receiver's name and image arrive asynchronously. Until the lookup
                    // returns, the holder keeps whatever title it already showed; a lookup that
                    // returns after the holder was bound to another row is dropped.
                    firestoreManager.getAiruaUserByFirebaseID(conversation.receiverID, new DatabaseResultHandler() {
                        @Override
                        public void onAdded(Object item) {
                            AiruaUser receiver = (AiruaUser)item;
                            if (shownItem != conversation) {
                                return;
                            }

                            titleTextView.setText(receiver.fullname);
                            storageManager.loadImageIntoImageView(receiver, profileImage);
                        }
                    });
                } else {
                    // When the current user did not send it, the title is the sender's nickname,
                    // and no stored image is loaded beyond the avatar.
                    titleTextView.setText(conversation.senderNickname);
                }

                subtitleTextView.setText(conversation.lastMessageContent);
                endTextView.setVisibility(View.VISIBLE);
                endTextView.setText(applicationManager.convertToTimeString(conversation.lastMessageTime));

                // The typeface is set in both cases, because a recycled holder may still be bold
                // from an earlier row.
                if (conversation.shouldShowNewMessage()) {
                    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    titleTextView.setTypeface(Typeface.DEFAULT);
                }
            }

            /**
             * In search mode, an existing conversation is matched only by receiverID against the
             * tapped user's Firebase ID. The first match opens it.
             */
            void onClicked(int position) {
                Conversation conversation = null;

                if (isSearching) {
                    final AiruaUser user = foundUsers.get(position);

                    boolean isFound = false;

                    for (Conversation aConversation : conversations) {
                        if (aConversation.receiverID.equals(user.firebaseID)) {
                            isFound = true;
                            conversation = aConversation;

                            break;
                        }
                    }

                    if (!isFound) {
                        // The blacklist check is asynchronous and its failure is ignored, so a
                        // failed check shows nothing.
                        databaseManager.isCurrentUserBlacklistedByUser(user, new SuccessFailureHandler() {
                            @Override
                            public void onSuccess(Object... params) {
                                if ((Boolean)params[0]) {
                                    dialogManager.showInfoDialog(getBaseActivity(), getString(R.string.blacklisted_title), getString(R.string.blacklisted_message), null);
                                } else {
                                    // getExtra returns the tapped user for any key; the
                                    // StartConversation dialog reads it with a null key. Its
                                    // button callback does nothing.
                                    DialogOnClickHandler dialogOnClickHandler = new DialogOnClickHandler() {
                                        @Override
                                        public void onButtonClick(Object... params) {}

                                        @Override
                                        public Object getExtra(String key) {
                                            return user;
                                        }
                                    };

                                    dialogManager.showCustomDialog(getBaseActivity(), getString(R.string.start_conversation_title), DialogManager.DialogType.StartConversation, dialogOnClickHandler);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {}
                        });

                        // Returning here stops the navigation below from running with no
                        // conversation.
                        return;
                    }
                } else {
                    conversation = conversations.get(position);
                }

                // A final copy is needed because the anonymous handler captures it.
                final Conversation finalConversation = conversation;

                NavigationHandler navigationHandler = new NavigationHandler() {
                    @Override
                    public Map<String, Object> getExtras() {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put(getString(R.string.conversation_string), finalConversation);

                        return map;
                    }
                };

                navigationManager.navigateToActivity(getBaseActivity(), true, ConversationActivity.class, navigationHandler);
            }
        }
    }
}
