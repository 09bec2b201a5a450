/*
 * Stores users, conversations and conversation messages in Cloud Firestore. Public methods take
 * collection and field names from string resources of the current activity and turn them into path
 * arrays that alternate collection and document segments. Private helpers turn those arrays into
 * references and then write, update, delete or query. Writes answer through SuccessFailureHandler,
 * and reads deliver decoded objects to DatabaseResultHandler as added, changed or removed.
 * Listening reads return a ListenerRegistration that the caller must remove to stop updates.
 * Conversation metadata sits in one collection, and a conversation's messages sit in a
 * subcollection under a document with the same ID in the content collection.
 */
package com.cyberen.airua.Managers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.cyberen.airua.Activities.BaseActivity;
import com.cyberen.airua.Interfaces.DatabaseResultHandler;
import com.cyberen.airua.Interfaces.SuccessFailureHandler;
import com.cyberen.airua.ModelingClasses.AiruaUser;
import com.cyberen.airua.ModelingClasses.Conversation;
import com.cyberen.airua.ModelingClasses.Message;
import com.cyberen.airua.R;

import java.util.Map;

public class FirestoreManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FirestoreManager instance;
    /**
     * The root of every reference built by getDocumentReference and getCollectionReference.
     */
    private FirebaseFirestore firestore;

    public static FirestoreManager getInstance() {
        if (instance == null) {
            instance = new FirestoreManager();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private FirestoreManager() {
        firestore = FirebaseFirestore.getInstance();
    }


    /**
     * Both deletes start at once and report nothing, so either one may finish first or fail on its
     * own; the message path is content / ID / content.
     */
    public void deleteConversation(Conversation conversation) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();

        String conversationKey = activity.getString(R.string.db_conversations_string);
        String contentKey = activity.getString(R.string.db_conversation_content_string);

        deleteDocument(new String[] {conversationKey, conversation.ID});
        deleteCollection(new String[] {contentKey, conversation.ID, contentKey});
    }

    /**
     * Writes the full conversation map at its ID, replacing any document already there. Only after
     * that write succeeds is the summary copied in as the first message, and onSuccess runs
     * without waiting for the message write.
     */
    public void addConversation(final Conversation conversation, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_conversations_string);
        setData(new String[]{key, conversation.ID}, conversation.convertToMap(), false, new SuccessFailureHandler() {
            @Override
            public void onSuccess(Object... data) {
                // Built from the conversation's summary fields, so the content subcollection
                // starts with the same text, sender and time.
                Message fakeMessage = new Message(conversation.lastMessageContent, conversation.senderID, conversation.lastMessageTime);
                addMessageToConversation(conversation, fakeMessage);
                handler.onSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                handler.onFailure(exception);
            }
        });
    }

    /**
     * Each message gets a new auto-ID document; a failed write is not reported.
     */
    public void addMessageToConversation(Conversation conversation, Message message) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_conversation_content_string);
        setData(new String[]{key, conversation.ID, key}, message.convertToMap(), true, null);
    }

    /**
     * Changes only the fields in paramMap, and a Firestore update fails if the document does not
     * exist; no handler is passed, so a failure goes unreported.
     */
    public void updateConversation(Conversation conversation, Map<String, Object> paramMap) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_conversations_string);
        updateDocument(new String[] {key, conversation.ID}, paramMap, null);
    }

    public ListenerRegistration loadConversation(Conversation conversation, DatabaseResultHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_conversation_content_string);
        // Ordered by "time", ascending. Because it listens, existing messages arrive as ADDED and
        // later edits arrive as they happen, until the returned registration is removed.
        return getCollectionData(new String[] {key, conversation.ID, key}, Message.class, "time", true, handler);
    }

    /**
     * Firestore cannot match either of two fields in one query here, so two listeners feed the
     * same handler, one for the sender field and one for the receiver field. Removing the returned
     * registration stops both.
     */
    public ListenerRegistration getConversationsForUser(AiruaUser user, final DatabaseResultHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String uID = user.firebaseID;

        CollectionReference ref = getCollectionReference(activity.getString(R.string.db_conversations_string));

        Query query1 = ref.whereEqualTo(activity.getString(R.string.conversation_sender_id), uID);
        Query query2 = ref.whereEqualTo(activity.getString(R.string.conversation_receiver_id), uID);

        // A conversation whose sender and receiver are the same user matches both queries, so the
        // handler receives it twice.
        final ListenerRegistration registration1 = getQueryData(query1, Conversation.class, true, handler);
        final ListenerRegistration registration2 = getQueryData(query2, Conversation.class, true, handler);

        // Removing this combined registration removes both listeners.
        return new ListenerRegistration() {
            @Override
            public void remove() {
                registration1.remove();
                registration2.remove();
            }
        };
    }

    /**
     * A one-shot read whose result arrives through onAdded; a missing document decodes to null and
     * is passed on as onAdded(null).
     */
    public void getAiruaUserByFirebaseID(String firebaseID, DatabaseResultHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_users_string);
        getDocumentData(new String[] {key, firebaseID}, AiruaUser.class, handler);
    }

    /**
     * Overwrites the whole document at the user's Firebase ID, and on success the handler receives
     * the written map.
     */
    public void addNewAiruaUser(AiruaUser user, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_users_string);
        setData(new String[] {key, user.firebaseID}, user.convertToMap(), false, handler);
    }

    /**
     * Changes only the keys in updatingMap; an update on a user document that does not exist fails
     * and reaches onFailure.
     */
    public void updateUser(AiruaUser user, Map<String, Object> updatingMap, final SuccessFailureHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_users_string);
        updateDocument(new String[] {key, user.firebaseID}, updatingMap, handler);
    }

    /**
     * A fresh auto ID is a random point in the ID ordering. Half the count is taken at or after it
     * and half just before. A count of "10" gives 5 + 5. A count of 7 gives 3 + 3.
     */
    public void searchRandomUsers(final DatabaseResultHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        // Creates the random ID locally; no document is written.
        String autoID = getAutoID(new String[] {activity.getString(R.string.db_users_string)});

        // The two halves are separate one-shot reads that report through the same handler in no
        // fixed order.
        searchAiruaUsersWithOperation(SearchType.byFirebaseID, autoID, QueryOperation.greaterThanOrEquals,
                Integer.parseInt(activity.getString(R.string.random_user_count)) / 2, handler);
        searchAiruaUsersWithOperation(SearchType.byFirebaseID, autoID, QueryOperation.lessThan,
                Integer.parseInt(activity.getString(R.string.random_user_count)) / 2, handler);
    }

    public void searchUsersByKey(SearchType type, String value, DatabaseResultHandler handler) {
        // Up to 4 results at or after value and up to 4 before it. Each half starts next to value,
        // so the lower half holds the largest matches below value.
        searchAiruaUsersWithOperation(type, value, QueryOperation.greaterThanOrEquals, 4, handler);
        searchAiruaUsersWithOperation(type, value, QueryOperation.lessThan, 4, handler);
    }
    /* Firestore Access Methods */
    public String getAutoID(String... parameters) {
        return getCollectionReference(parameters).document().getId();
    }

    /**
     * Turns the search type into a field name and the operation into one filter on that field,
     * then runs a one-shot read that reports each match through onAdded.
     */
    private void searchAiruaUsersWithOperation(SearchType type, String value, QueryOperation op, int limit, DatabaseResultHandler handler) {
        BaseActivity activity = NavigationManager.getInstance().getCurrentActiveActivity();
        String key = activity.getString(R.string.db_users_string);
        CollectionReference ref = getCollectionReference(key);
        Query query = null;

        String searchField = null;
        switch (type) {
            case byAiruaID:
                searchField = activity.getString(R.string.airua_user_airuaID);
                break;
            case byEmail:
                searchField = activity.getString(R.string.airua_user_email);
                break;
            case byName:
                searchField = activity.getString(R.string.airua_user_name);
                break;
            case byFirebaseID:
                searchField = activity.getString(R.string.airua_user_firebaseID);
                break;
        }

        // With equals and a positive limit, the results are also ordered ascending on the field.
        // For lessThan "m" with limit 4, the query keeps values below "m" and orders them
        // descending, so the 4 closest values below "m" come back.
        switch (op) {
            case equals:
                query = ref.whereEqualTo(searchField, value);
                break;
            case greaterThan:
                query = ref.whereGreaterThan(searchField, value);
                break;
            case lessThan:
                query = ref.whereLessThan(searchField, value);
                break;
            case greaterThanOrEquals:
                query = ref.whereGreaterThanOrEqualTo(searchField, value);
                break;
            case lessThanOrEquals:
                query = ref.whereLessThanOrEqualTo(searchField, value);
                break;
        }
        // Ordering on the filtered field keeps Firestore's rule that a range filter's field comes
        // first in orderBy. A "less" filter orders descending, so the limit keeps the matches
        // nearest value. With limit <= 0 the query is neither ordered nor limited.
        if (limit > 0) {
            boolean below = op == QueryOperation.lessThan || op == QueryOperation.lessThanOrEquals;
            query = query.orderBy(searchField, below ? Query.Direction.DESCENDING : Query.Direction.ASCENDING).limit(limit);
        }
        // The registration is null for a one-shot read, so it is not kept.
        getQueryData(query, AiruaUser.class, false, handler);
    }

    /**
     * With autoID the parameters must name a collection (odd count), otherwise a document (even
     * count); a wrong count makes the reference null, and the method returns without calling the
     * handler. On success the handler receives the written data.
     */
    private void setData(String[] parameters, final Object data, boolean autoID, final SuccessFailureHandler handler) {
        DocumentReference ref;
        if (autoID) {
            CollectionReference cRef = getCollectionReference(parameters);
            if (cRef == null) {
                return;
            }
            ref = cRef.document();
        } else {
            ref = getDocumentReference(parameters);
        }

        if (ref == null) {
            return;
        }

        ref.set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (handler == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    handler.onSuccess(data);
                } else {
                    handler.onFailure(task.getException());
                }
            }
        });

    }

    /**
     * Reads the document once; a successful read always goes to onAdded, and a failure reaches
     * onFailure only when the task carries an exception.
     */
    private void getDocumentData(String[] parameters, final Class dataClass, final DatabaseResultHandler handler) {
        DocumentReference ref = getDocumentReference(parameters);
        if (ref == null) {
            return;
        }

        ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (handler == null) {
                        return;
                    }
                    // A missing document still goes through onAdded, with null as its value.
                    if (task.getResult() == null) {
                        handler.onAdded(null);
                        return;
                    }
                    Object data = task.getResult().toObject(dataClass);
                    handler.onAdded(data);
                } else if (task.getException() != null){
                    handler.onFailure(task.getException());
                }
            }
        });
    }

    /**
     * Merges only the given fields; the handler may be null, and then the result is dropped.
     */
    private void updateDocument(String[] parameters, Map<String, Object> data, final SuccessFailureHandler handler) {
        DocumentReference ref = getDocumentReference(parameters);
        if (ref == null) {
            return;
        }

        ref.update(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (handler == null) {
                    return;
                }

                if (task.isSuccessful() && handler != null) {
                    handler.onSuccess();
                } else if (!task.isSuccessful() && handler != null) {
                    handler.onFailure(task.getException());
                }
            }
        });

    }

    /**
     * The delete is not awaited or reported.
     */
    private void deleteDocument(String[] parameters) {
        DocumentReference ref = getDocumentReference(parameters);
        ref.delete();
    }

    /**
     * Deletes every document currently in the collection, one request each, with no completion
     * reported. A failed read deletes nothing.
     */
    private void deleteCollection(String[] parameters) {
        CollectionReference ref = getCollectionReference(parameters);
        ref.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Each document is deleted in its own request; this removes only direct documents
                // and leaves any subcollections below them.
                for (DocumentSnapshot doc: task.getResult().getDocuments()) {
                    doc.getReference().delete();
                }
            }
        });
    }

    /**
     * Orders the collection ascending by the given field before querying, and returns null when
     * the parameters name a document rather than a collection.
     */
    private ListenerRegistration getCollectionData(String[] parameters, final Class dataClass, String orderBy, boolean shouldListen, DatabaseResultHandler handler) {
        CollectionReference ref = getCollectionReference(parameters);
        if (ref == null) {
            return null;
        }

        Query query = ref.orderBy(orderBy);

        return getQueryData(query, dataClass, shouldListen, handler);
    }

    /**
     * In a one-shot read every document comes back as an ADDED change. A listener first reports
     * all current documents as ADDED, then only the later changes, and its registration is
     * returned; a one-shot read returns null.
     */
    private ListenerRegistration getQueryData(Query query, final Class dataClass, boolean shouldListen, final DatabaseResultHandler handler) {
        // A one-shot read through get(): each document in the result is decoded into dataClass and
        // routed by its change type.
        if (!shouldListen) {
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        for (DocumentChange documentChange: task.getResult().getDocumentChanges()) {
                            Object data = documentChange.getDocument().toObject(dataClass);
                            switch (documentChange.getType()) {
                                case ADDED:
                                    handler.onAdded(data);
                                    break;
                                case MODIFIED:
                                    handler.onChanged(data);
                                    break;
                                case REMOVED:
                                    handler.onRemoved(data);
                                    break;
                            }
                        }
                    } else if (task.getException() != null){
                        handler.onFailure(task.getException());
                    }
                }
            });
            return null;
        } else {
            // A snapshot listener: an error goes to onFailure and skips that event, and each later
            // snapshot carries only its own changes.
            return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException exception) {
                    if (exception != null) {
                        handler.onFailure(exception);
                        return;
                    }
                    if (querySnapshot == null) {
                        return;
                    }
                    for (DocumentChange documentChange: querySnapshot.getDocumentChanges()) {
                        Object data = documentChange.getDocument().toObject(dataClass);
                        switch (documentChange.getType()) {
                            case ADDED:
                                handler.onAdded(data);
                                break;
                            case MODIFIED:
                                handler.onChanged(data);
                                break;
                            case REMOVED:
                                handler.onRemoved(data);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks even positions as collections and odd positions as documents: {"users","abc"} gives
     * users/abc, and {"a","b","c","d"} gives a/b/c/d. An odd count returns null, and an empty
     * array also returns null because the loop never runs.
     */
    private DocumentReference getDocumentReference(String... parameters) {
        if (parameters.length%2 != 0) {
            return null;
        }

        DocumentReference prevDocRef = null;
        CollectionReference prevColRef = null;

        for (int i=0; i<parameters.length; i++) {
            if (i%2 == 0) {
                if (prevDocRef == null) {
                    prevColRef = firestore.collection(parameters[i]);
                } else {
                    prevColRef = prevDocRef.collection(parameters[i]);
                }
            } else {
                if (prevColRef == null) {
                    prevDocRef = null;
                } else {
                    prevDocRef = prevColRef.document(parameters[i]);
                }
            }
        }
        return prevDocRef;
    }

    /**
     * Uses the same walk as getDocumentReference but needs an odd count: {"c","d","s"} gives the
     * collection c/d/s, and an even count, including zero, returns null.
     */
    private CollectionReference getCollectionReference(String... parameters) {
        if (parameters.length%2 == 0) {
            return null;
        }

        CollectionReference prevColRef = null;
        DocumentReference prevDocRef = null;

        for (int i=0; i<parameters.length; i++) {
            if (i%2 == 0) {
                if (prevDocRef == null) {
                    prevColRef = firestore.collection(parameters[i]);
                } else {
                    prevColRef = prevDocRef.collection(parameters[i]);
                }
            } else {
                if (prevColRef == null) {
                    prevDocRef = null;
                } else {
                    prevDocRef = prevColRef.document(parameters[i]);
                }
            }
        }
        return prevColRef;
    }


    /**
     * searchAiruaUsersWithOperation maps each constant to the field name taken from its string
     * resource.
     */
    public enum SearchType {
        byAiruaID,
        byEmail,
        byName,
        byFirebaseID
    }

    /**
     * searchAiruaUsersWithOperation turns each constant into the single Firestore comparison
     * filter of the same meaning.
     */
    public enum QueryOperation {
        equals,
        lessThan,
        greaterThan,
        lessThanOrEquals,
        greaterThanOrEquals
    }
}
