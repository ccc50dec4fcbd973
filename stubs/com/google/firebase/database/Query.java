// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): ordering, bounds and
// limits over the children of a place, and value listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final String BY_VALUE = ".value";
    final String path;
    private String orderBy;
    private Double start;
    private Double end;
    private int last;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.last = last;
        return query;
    }

    public Query orderByValue() {
        return orderByChild(BY_VALUE);
    }

    public Query orderByChild(String path) {
        Query query = copy();
        // A later order call simply replaces the earlier one here, whereas the SDK throws when a
        // query is given a second order.
        query.orderBy = path;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(double value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        // A limit of zero or below is accepted and means no limit, while the SDK rejects any limit
        // that is not positive.
        query.last = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The data this query shows now: the node, or its children ordered, bounded and limited. */
    @SuppressWarnings("unchecked")
    Object read() {
        Object node = FirebaseDatabase.read(path);
        if (orderBy == null && start == null && end == null && last == 0
                || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            int order = compare(sortValue(a), sortValue(b));
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        children.removeIf(child -> start != null && compare(sortValue(child), start) < 0
                || end != null && compare(sortValue(child), end) > 0);
        if (last > 0 && children.size() > last) {
            children = children.subList(children.size() - last, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            return child.getKey();
        }
        if (orderBy.equals(BY_VALUE)) {
            return child.getValue();
        }
        // A child path containing slashes is looked up as one key and so sorts as null, whereas
        // the SDK follows the nested path.
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /** The database's order of values: null, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0 || rank(a) < 3 || rank(a) > 4) {
            return order;
        }
        return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? ((Boolean) value ? 2 : 1)
                : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
