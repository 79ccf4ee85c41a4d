package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the realtime database service (not served here): a node of an in-memory tree.
 * Children are made on first use; push makes a child under a new unique key, and updateChildren
 * stores each value at its slash-separated path below this node.
 */
public class DatabaseReference {
    private static final AtomicLong pushed = new AtomicLong();

    private final String key;
    private final Map<String, DatabaseReference> children = new TreeMap<>();
    private Object value;

    DatabaseReference(String key) {
        this.key = key;
    }

    public synchronized DatabaseReference child(String path) {
        DatabaseReference node = this;
        for (String part : path.split("/")) {
            DatabaseReference next = node.children.get(part);
            if (next == null) {
                next = new DatabaseReference(part);
                node.children.put(part, next);
            }
            node = next;
        }
        return node;
    }

    /** Keys grow with time and with each push, so children sort in the order they were made. */
    public DatabaseReference push() {
        return child(String.format("-%013x%06x", System.currentTimeMillis(), pushed.incrementAndGet()));
    }

    public String getKey() {
        return key;
    }

    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            child(e.getKey()).value = e.getValue();
        }
    }

    /** The value stored at this node, or a map of its children's keys when it has none. */
    public synchronized Object getValue() {
        return value != null ? value : children.keySet();
    }
}
