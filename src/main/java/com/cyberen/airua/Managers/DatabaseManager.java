/*
 * Reads and writes blacklist, report and feedback records in the Firebase Realtime Database for
 * the signed-in user. Each public method builds an array of child keys from string resources of
 * the current activity and user Firebase IDs, then passes it to putData, deleteData or
 * getReference, which walk that path one child at a time from the root. Blacklist entries are
 * keyed owner then blocked user, and report entries are keyed reported user then reporter; both
 * hold a time from ApplicationManager. Reads use single-value listeners and answer through
 * SuccessFailureHandler. Every method needs an active activity from NavigationManager, and all but
 * sendFeedback and getReportsForUser also need a current user from AuthManager.
 */
package com.cyberen.airua.Managers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.R;

import java.util.HashMap;

public class DatabaseManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DatabaseManager instance;
    /**
     * Taken once in the constructor; every path built by getReference starts at this database's
     * root.
     */
    private FirebaseDatabase database;

    public DatabaseManager() {
        database = FirebaseDatabase.getInstance();
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }


    /**
     * Writes the current time under blacklist key / current user ID / blocked user ID, overwriting
     * any earlier time for the same pair; no handler is passed, so the outcome is not reported.
     */
    public void addUserToBlacklist(AiruaUser blacklistedUser) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        AiruaUser currentAiruaUser = AuthManager.getInstance().getCurrentAiruaUser();

        // Owner first, then blocked user: isCurrentUserBlacklistedByUser reads this layout with
        // the roles swapped, and clearBlacklist removes the whole owner node.
        putData(new String[] {activity.getString(R.string.database_blacklist), currentAiruaUser.firebaseID, blacklistedUser.firebaseID},
                ApplicationManager.getInstance().getCurrentSecondTime(), false, null);
    }

    /**
     * A reporter has one entry per reported user, so reporting again only refreshes the stored
     * time, and getReportsForUser counts distinct reporters.
     */
    public void reportUser(AiruaUser reportedUser) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        AiruaUser currentAiruaUser = AuthManager.getInstance().getCurrentAiruaUser();

        putData(new String[] {activity.getString(R.string.database_report), reportedUser.firebaseID, currentAiruaUser.firebaseID},
                ApplicationManager.getInstance().getCurrentSecondTime(), false, null);
    }

    /**
     * Passes true only when an entry exists and is younger than the threshold; for example,
     * reported at 1,000,000 and now 3,000,000 gives 2,000,000, below 2,592,000, so true, while now
     * 3,600,000 gives 2,600,000, so false.
     */
    public void isUserAlreadyReportedByMe(AiruaUser reportedUser, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        AiruaUser currentAiruaUser = AuthManager.getInstance().getCurrentAiruaUser();

        DatabaseReference reference = getReference(new String[] { activity.getString(R.string.database_report), reportedUser.firebaseID, currentAiruaUser.firebaseID });
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // No entry means this user has never reported that user.
                if (!dataSnapshot.exists()) {
                    handler.onSuccess(false);
                    return;
                }

                long timeReported = dataSnapshot.getValue(long.class);
                long currentTime = ApplicationManager.getInstance().getCurrentSecondTime();

                long threshold = 2592000l; // seconds in 30 days

                handler.onSuccess((currentTime - timeReported) < threshold);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read is passed on as "not reported", so this method never calls
                // onFailure.
                handler.onSuccess(false);
            }
        });
    }

    /**
     * Counts the direct children under the user's report node, one per reporter; an empty node
     * yields the int 0, and a populated one yields the long from getChildrenCount.
     */
    public void getReportsForUser(AiruaUser user, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        DatabaseReference reference = getReference(new String[] { activity.getString(R.string.database_report), user.firebaseID });
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    handler.onSuccess(0);
                    return;
                }

                handler.onSuccess(dataSnapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Unlike the other reads in this class, a cancelled read here reaches onFailure.
                handler.onFailure(databaseError.toException());
            }
        });

    }

    /**
     * Looks for the current user's ID inside the other user's blacklist; any stored value counts,
     * whatever its time.
     */
    public void isCurrentUserBlacklistedByUser(AiruaUser otherUser, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        AiruaUser currentAiruaUser = AuthManager.getInstance().getCurrentAiruaUser();

        DatabaseReference reference = getReference(new String[] { activity.getString(R.string.database_blacklist), otherUser.firebaseID, currentAiruaUser.firebaseID });
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                handler.onSuccess(dataSnapshot.exists());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read is reported as "not blacklisted".
                handler.onSuccess(false);
            }
        });
    }

    /**
     * Removes the current user's whole blacklist node, with every blocked ID under it.
     */
    public void clearBlacklist(final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        AiruaUser currentAiruaUser = AuthManager.getInstance().getCurrentAiruaUser();
        String[] params = new String[] { activity.getString(R.string.database_blacklist), currentAiruaUser.firebaseID };
        deleteData(params, handler);
    }

    /**
     * Appends the message under a fresh push key below the feedback node, so earlier feedback is
     * kept; the map's single key reuses the same resource string.
     */
    public void sendFeedback(String feedbackMessage, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        HashMap<String, String> feedbackMap = new HashMap<>();
        feedbackMap.put(activity.getString(R.string.database_feedback), feedbackMessage);

        putData(new String[] {activity.getString(R.string.database_feedback)}, feedbackMap, true, handler);
    }

    /* Database Access Methods */
    private void putData(String[] childRefs, Object data, boolean auto, final SuccessFailureHandler handler) {
        DatabaseReference ref = getReference(childRefs);
        ref = auto? ref.push() : ref;
        ref.setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (handler == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    handler.onSuccess();
                } else {
                    handler.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Removes the node at the path with everything below it, then calls onSuccess with no data or
     * onFailure with the task's exception.
     */
    private void deleteData(String[] childRefs, final SuccessFailureHandler handler) {
        DatabaseReference ref = getReference(childRefs);
        ref.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    handler.onSuccess();
                } else {
                    handler.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Chains one child per element from the root, so {"a","b"} gives root/a/b and an empty array
     * gives the root itself.
     */
    private DatabaseReference getReference(String[] childRefs) {
        DatabaseReference ref = database.getReference();
        for (String childRef: childRefs) {
            ref = ref.child(childRef);
        }
        return ref;
    }
}
