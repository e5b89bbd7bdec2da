/*
 * Stand-in for the Firebase Firestore client: a query over one collection, run against the
 * in-memory store by get(). Each method returns a new query.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;

    private final List<String> greaterFields = new ArrayList<>();
    private final List<Object> greaterValues = new ArrayList<>();
    private final List<String> inFields = new ArrayList<>();
    private final List<List<?>> inValues = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private DocumentSnapshot startAfter;
    private long limit;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.greaterFields.addAll(greaterFields);
        query.greaterValues.addAll(greaterValues);
        query.inFields.addAll(inFields);
        query.inValues.addAll(inValues);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    public Query whereGreaterThan(String field, Object value) {
        Query query = copy();
        query.greaterFields.add(field);
        query.greaterValues.add(CustomClassMapper.serialize(value));
        return query;
    }

    /**
     * An empty list is accepted here and simply matches nothing, while the real client rejects it.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        Query query = copy();
        query.inFields.add(field);
        query.inValues.add((List<?>) CustomClassMapper.serialize(values));
        return query;
    }

    /**
     * Documents without the field are left out, as in Firestore.
     */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Continues after the given document, by its values of the order fields and then its id.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        String prefix = path + "/";
        List<DocumentSnapshot> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
            // The prefix test also takes documents in deeper subcollections under this collection,
            // with a slash in their id, which a real collection query leaves out.
            if (document.getKey().startsWith(prefix) && matches(document.getValue())) {
                results.add(new DocumentSnapshot(document.getKey().substring(prefix.length()),
                        document.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return Query.this.compare(a, b);
            }
        };
        Collections.sort(results, order);
        if (startAfter != null) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot document : results) {
                if (compare(document, startAfter) > 0) {
                    after.add(document);
                }
            }
            results = after;
        }
        // A limit of 0 or below means no limit here, while the real client rejects any limit that
        // is not positive.
        if (limit > 0 && results.size() > limit) {
            results = new ArrayList<>(results.subList(0, (int) limit));
        }
        return FirebaseFirestore.succeed(new QuerySnapshot(results));
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < greaterFields.size(); i++) {
            Integer c = compareValues(data.get(greaterFields.get(i)), greaterValues.get(i));
            if (c == null || c <= 0) {
                return false;
            }
        }
        for (int i = 0; i < inFields.size(); i++) {
            boolean found = false;
            for (Object candidate : inValues.get(i)) {
                Integer c = compareValues(data.get(inFields.get(i)), candidate);
                found |= c != null && c == 0;
            }
            if (!found) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order fields first, then the document id in the direction of the last order field.
     */
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        Direction direction = Direction.ASCENDING;
        for (int i = 0; i < orderFields.size(); i++) {
            direction = orderDirections.get(i);
            Integer c = compareValues(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
            if (c != null && c != 0) {
                return direction == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.id.compareTo(b.id);
        return direction == Direction.DESCENDING ? -c : c;
    }

    /**
     * Numbers compare with numbers and strings with strings; null for values that don't compare.
     */
    private static Integer compareValues(Object a, Object b) {
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        // Values of different types tie here, and booleans, timestamps and other types never
        // compare, while Firestore orders values across types by a fixed type order.
        return null;
    }
}
