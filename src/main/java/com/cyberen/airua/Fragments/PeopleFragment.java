/*
 * Lists users returned by a random search and lets the user clear them. The view is inflated once,
 * and its three buttons go through onClick. The random button empties foundUsers, swaps the
 * initial layer for the results layer and calls firestoreManager.searchRandomUsers; that call's
 * handler appends each user to the same list the adapter reads. Cancel empties the list and
 * restores the initial layer, and the Facebook button only shows an info dialog.
 */
package com.cyberen.airua.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

import java.util.LinkedList;

public class PeopleFragment extends MainPageBaseFragment implements View.OnClickListener {
    /**
     * Cached root. Once it is set, onCreateView returns it, so the listeners, adapter and layer
     * fields are wired only on the first inflation.
     */
    private View view;
    private View initialLayer, belowLayer, notFoundViews;
    private CustomAdapter adapter;
    /**
     * The result handler appends to this list and the adapter reads it by position. Each change is
     * followed by a notify call so the bound rows match the list.
     */
    private LinkedList<AiruaUser> foundUsers = new LinkedList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_people, container, false);

        view.findViewById(R.id.facebook_button).setOnClickListener(this);
        view.findViewById(R.id.random_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        //SETUP RECYCLER VIEW
        adapter = new CustomAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        RecyclerView recyclerView = this.view.findViewById(R.id.people_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        this.belowLayer = this.view.findViewById(R.id.below_layer);
        this.initialLayer = this.view.findViewById(R.id.initial_layer);
        this.notFoundViews = this.view.findViewById(R.id.not_found_views);

        return this.view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.facebook_button:
                onFacebookClicked();
                break;
            case R.id.random_button:
                onRandomClicked();
                break;
            case R.id.cancel_button:
                //CLEAR EXISTING VIEWS
                this.foundUsers.clear();
                // Without this the RecyclerView would still hold rows for positions the emptied
                // list no longer has.
                this.adapter.notifyDataSetChanged();
                this.belowLayer.setVisibility(View.GONE);
                this.initialLayer.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onFacebookClicked() {
        String errorTitle = getString(R.string.error_title);
        String errorMessage = getString(R.string.facebook_policy_error_message);
        dialogManager.showInfoDialog(getBaseActivity(), errorTitle, errorMessage, null);
    }

    private void onRandomClicked() {
        // These views stay visible if the search yields no users, because only onAdded hides them.
        this.notFoundViews.setVisibility(View.VISIBLE);

        //REFRESH FIELDS
        this.initialLayer.setVisibility(View.GONE);
        this.belowLayer.setVisibility(View.VISIBLE);
        // Clearing first makes a repeated search replace the earlier results rather than add to
        // them.
        this.foundUsers.clear();
        this.adapter.notifyDataSetChanged();

        //SEARCH FOR RANDOM USERS
        firestoreManager.searchRandomUsers(getResultHandler());
    }

    /**
     * Only onAdded is overridden, so changes, removals and failures use DatabaseResultHandler's
     * empty defaults and leave the screen as it is.
     */
    private DatabaseResultHandler getResultHandler() {
        return new DatabaseResultHandler() {
            @Override
            public void onAdded(Object gotData) {
                notFoundViews.setVisibility(View.GONE);

                foundUsers.add((AiruaUser) gotData);
                // The new user is last in the list. With two users shown, the add makes the size 3
                // and position 2 is inserted.
                adapter.notifyItemInserted(foundUsers.size()-1);
            }
        };
    }

    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_home_people, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Sets the text first, then a placeholder avatar picked from firebaseID, then requests the
         * stored image. A recycled cell therefore shows this user's placeholder rather than the
         * previous row's picture when the request starts.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AiruaUser user = foundUsers.get(position);

            holder.fullNameTextView.setText(user.fullname);
            holder.airuaIdTextView.setText(user.airuaID);
            holder.endTextView.setVisibility(View.GONE);

            //SEARCH FOR THE IMAGE LOCALLY
            applicationManager.setAvatar(user.firebaseID, holder.profileImage);

            //THEN DOWNLOAD AFTER
            storageManager.loadImageIntoImageView(user, holder.profileImage);
        }

        @Override
        public int getItemCount() {
            return foundUsers == null ? 0 : foundUsers.size();
        }

        /**
         * Holds views found once per inflated cell. The subtitle shows the airuaID and the title
         * shows the full name.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            TextView airuaIdTextView, fullNameTextView, endTextView;
            ImageView profileImage;

            public ViewHolder(View itemView) {
                super(itemView);

                airuaIdTextView = itemView.findViewById(R.id.subtitle_text_view);
                fullNameTextView = itemView.findViewById(R.id.title_text_view);
                endTextView = itemView.findViewById(R.id.end_text_view);
                profileImage = itemView.findViewById(R.id.profile_image);
            }
        }
    }
}
