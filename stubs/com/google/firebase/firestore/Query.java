// Stand-in for the Firebase SDK's Cloud Firestore: a query over one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    Query(FirebaseFirestore firestore, String path, List<Predicate<Map<String, Object>>> filters,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, c -> c == 0);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, value, c -> c < 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, value, c -> c > 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c <= 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c >= 0);
    }

    /** Ascending; documents without the field leave the results. */
    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, filters, field, direction, limit);
    }

    /**
     * A limit of zero or less means no limit in this stub; Firestore throws when the limit is not
     * positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(QuerySnapshot.between(this, Collections.emptyMap(), results()));
    }

    /** Reports every current match as ADDED, then each write that changes the results, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Listener registered = new Listener(this, listener);
        firestore.listen(registered);
        return () -> {
            registered.removed = true;
            firestore.unlisten(registered);
        };
    }

    /** A document without the field, or with a value of another kind, does not match. */
    private Query where(String field, Object value, IntPredicate test) {
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(document -> {
            Integer comparison = compare(document.get(field), value);
            return comparison != null && test.test(comparison);
        });
        return new Query(firestore, path, more, orderField, direction, limit);
    }

    /** The matching documents by id, in the query's order and within its limit. */
    Map<String, Map<String, Object>> results() {
        List<Map.Entry<String, Map<String, Object>>> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
            boolean matching = orderField == null || document.getValue().containsKey(orderField);
            for (Predicate<Map<String, Object>> filter : filters) {
                matching = matching && filter.test(document.getValue());
            }
            if (matching) {
                matches.add(document);
            }
        }
        matches.sort((a, b) -> {
            Integer comparison = orderField == null ? null
                    : compare(a.getValue().get(orderField), b.getValue().get(orderField));
            comparison = comparison != null && comparison != 0 ? comparison : a.getKey().compareTo(b.getKey());
            return direction == Direction.DESCENDING ? -comparison : comparison;
        });
        Map<String, Map<String, Object>> results = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> match : matches) {
            if (limit > 0 && results.size() == limit) {
                break;
            }
            results.put(match.getKey(), match.getValue());
        }
        return results;
    }

    /**
     * Timestamps, lists, maps and other kinds give null here, so filters on them match nothing and
     * ordering on them falls back to id order; Firestore compares those too.
     */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare as doubles, so longs beyond 2^53 that differ can compare equal here;
            // Firestore compares integers exactly.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return null;
    }

    /** A snapshot listener: it keeps the results it last reported, to report only what changed. */
    static class Listener {
        final Query query;
        private final EventListener<QuerySnapshot> target;
        private Map<String, Map<String, Object>> reported = Collections.emptyMap();
        private boolean removed;

        Listener(Query query, EventListener<QuerySnapshot> target) {
            this.query = query;
            this.target = target;
        }

        void refresh() {
            Map<String, Map<String, Object>> results = query.results();
            QuerySnapshot snapshot = QuerySnapshot.between(query, reported, results);
            reported = results;
            // Results that are empty at first report nothing here, unlike Firestore, which always
            // delivers a first snapshot, even an empty one.
            if (!snapshot.getDocumentChanges().isEmpty()) {
                StandIns.post(() -> {
                    if (!removed) {
                        target.onEvent(snapshot, null);
                    }
                });
            }
        }
    }
}
