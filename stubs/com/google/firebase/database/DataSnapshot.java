// Stand-in for the Firebase SDK's Realtime Database: the value at a path of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** An emptied subtree no longer exists. */
    public boolean exists() {
        return value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if ((valueType == long.class || valueType == Long.class) && value instanceof Number) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        return (T) value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
