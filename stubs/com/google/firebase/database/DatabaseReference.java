// Stand-in for the Firebase SDK's Realtime Database: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIns;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] keys;

    DatabaseReference(FirebaseDatabase database, String[] keys) {
        this.database = database;
        this.keys = keys;
    }

    public DatabaseReference child(String path) {
        String[] more = Arrays.copyOf(keys, keys.length + 1);
        more[keys.length] = path;
        return new DatabaseReference(database, more);
    }

    /** A child under a new unique key. */
    public DatabaseReference push() {
        return child(StandIns.newId(20));
    }

    /** Replaces the value here; a map becomes a subtree. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> node = database.root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = cast(child);
        }
        node.put(keys[keys.length - 1], value instanceof Map ? new HashMap<>(cast(value)) : value);
        return Tasks.forResult(null);
    }

    /** Removes the value here with its whole subtree. */
    public Task<Void> removeValue() {
        Object parent = valueAt(keys.length - 1);
        if (parent instanceof Map) {
            cast(parent).remove(keys[keys.length - 1]);
        }
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(valueAt(keys.length));
        StandIns.post(() -> listener.onDataChange(snapshot));
    }

    /** The value at the first depth keys of this path, or null where there is none. */
    private Object valueAt(int depth) {
        Object node = database.root;
        for (int i = 0; i < depth && node != null; i++) {
            node = node instanceof Map ? cast(node).get(keys[i]) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }
}
