// Stand-in for Firebase Realtime Database's Query (not served): a location plus key ordering, bounds and a limit.
package com.google.firebase.database;

import java.util.List;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final boolean orderByKey;
    private final String startAt, endAt;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, boolean orderByKey, String startAt, String endAt, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByKey = orderByKey;
        this.startAt = startAt;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    public Query orderByKey() {
        return new Query(database, path, true, startAt, endAt, limitToLast);
    }

    /** Inclusive: the child at this key is part of the result. */
    public Query startAt(String key) {
        // Bounds always compare keys here, with or without orderByKey; in the real database a
        // bound set without an orderBy call compares priorities.
        return new Query(database, path, orderByKey, key, endAt, limitToLast);
    }

    /** Inclusive: the child at this key is part of the result. */
    public Query endAt(String key) {
        return new Query(database, path, orderByKey, startAt, key, limitToLast);
    }

    public Query limitToLast(int limit) {
        // Zero or a negative limit means no limit here, and a later call replaces an earlier
        // bound; the real Query throws IllegalArgumentException for both.
        return new Query(database, path, orderByKey, startAt, endAt, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(this, listener);
    }

    boolean isDefault() {
        return !orderByKey && startAt == null && endAt == null && limitToLast == 0;
    }

    String getKeyName() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node at this location with the children outside the bounds and the limit left out. */
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (isDefault()) return node;
        if (!(node instanceof TreeMap)) return null;
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        if (startAt != null) children = new TreeMap<>(children.tailMap(startAt, true));
        if (endAt != null) children = new TreeMap<>(children.headMap(endAt, true));
        while (limitToLast > 0 && children.size() > limitToLast) {
            if (children == node) children = new TreeMap<>(children);
            children.pollFirstEntry();
        }
        return children.isEmpty() ? null : children;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) return false;
        Query q = (Query) o;
        return path.equals(q.path) && orderByKey == q.orderByKey && limitToLast == q.limitToLast
                && (startAt == null ? q.startAt == null : startAt.equals(q.startAt))
                && (endAt == null ? q.endAt == null : endAt.equals(q.endAt));
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + limitToLast;
    }
}
