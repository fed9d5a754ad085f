// Stand-in for Firebase Realtime Database's DataSnapshot (not served): an unchanging copy of one node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** A HashMap for a node with children, else String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        return BeanMapper.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return BeanMapper.convert(getValue(), valueType);
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.path(Collections.<String>emptyList(), path);
        return new DataSnapshot(parts.get(parts.size() - 1), FirebaseDatabase.get(node, parts));
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap) node).size() : 0;
    }

    /** In key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
