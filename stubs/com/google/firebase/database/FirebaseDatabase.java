// Stand-in for Firebase Realtime Database (not served): one in-memory tree per process, with listeners, queries and transactions.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Keys that are 32-bit integers sort first, by value; the others follow as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    /** Inner nodes are TreeMaps that are never changed once built; leaves are String, Long, Double or Boolean. */
    private Object root;
    private long lastPushTime;
    private int pushSequence;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /**
     * Keys are not checked here; the real database throws DatabaseException for a path holding
     * '.', '#', '$', '[' or ']'.
     */
    static List<String> path(List<String> base, String relative) {
        List<String> result = new ArrayList<>(base);
        for (String part : relative.split("/")) {
            if (!part.isEmpty()) result.add(part);
        }
        return Collections.unmodifiableList(result);
    }

    /** Eight characters of time then a sequence number and random characters, so keys sort in push order. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        // The real database keeps twelve random characters and increments them within one
        // millisecond; here four characters hold a sequence number and only the last eight are
        // random.
        for (int i = 11, s = pushSequence; i >= 8; i--, s /= 64) key[i] = PUSH_CHARS.charAt(s % 64);
        for (int i = 12; i < 20; i++) key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        return new String(key);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) map.remove(key); else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** Turns a value given to setValue into tree form; ServerValue.TIMESTAMP becomes the current time. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        // A List or array is not turned into children keyed "0", "1" and so on as in the real
        // database; it falls through to BeanMapper.toMap and is read like a bean.
        return normalize(BeanMapper.toMap(value));
    }

    synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            if (related(registration.query.path, path)) registration.update();
        }
    }

    synchronized void runTransaction(List<String> path, final Transaction.Handler handler) {
        // The handler runs once here against the current value, while the real database may call
        // it several times, first with a cached or null value, and retry on conflict.
        MutableData data = new MutableData(BeanMapper.toJava(get(root, path)));
        Transaction.Result result = handler.doTransaction(data);
        final boolean committed = result != null;
        if (committed) set(path, result.data.getValue());
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), get(root, path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener, once);
        registrations.add(registration);
        registration.start();
    }

    /**
     * Removes the listener from the query it was added to. Removing it through a plain reference
     * takes it off every query at that location, one registration per query.
     */
    synchronized void removeListener(Query query, Object listener) {
        Set<Query> seen = new HashSet<>();
        for (Registration registration : new ArrayList<>(registrations)) {
            boolean sameQuery = query.equals(registration.query) || (query.isDefault() && query.path.equals(registration.query.path));
            if (registration.listener() == listener && sameQuery && seen.add(registration.query)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;
        Object view;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }

        void start() {
            view = query.view(root);
            if (valueListener != null) {
                fireValue(view);
            } else {
                String previous = null;
                for (Map.Entry<String, Object> child : children(view).entrySet()) {
                    fireChild(0, child.getKey(), child.getValue(), previous);
                    previous = child.getKey();
                }
            }
        }

        void update() {
            Object old = view;
            view = query.view(root);
            if (old == null ? view == null : old.equals(view)) return;
            if (valueListener != null) {
                fireValue(view);
                return;
            }
            TreeMap<String, Object> before = children(old), after = children(view);
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) fireChild(2, child.getKey(), child.getValue(), null);
            }
            for (Map.Entry<String, Object> child : after.entrySet()) {
                Object was = before.get(child.getKey());
                if (!child.getValue().equals(was)) {
                    fireChild(was == null ? 0 : 1, child.getKey(), child.getValue(), after.lowerKey(child.getKey()));
                }
            }
        }

        private TreeMap<String, Object> children(Object node) {
            return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        }

        private void fireValue(Object node) {
            final DataSnapshot snapshot = new DataSnapshot(query.getKeyName(), node);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!active) return;
                    if (once) removeListener(query, valueListener);
                    valueListener.onDataChange(snapshot);
                }
            });
        }

        /** kind: 0 added, 1 changed, 2 removed. */
        private void fireChild(final int kind, String key, Object node, final String previousKey) {
            final DataSnapshot snapshot = new DataSnapshot(key, node);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!active) return;
                    if (kind == 0) childListener.onChildAdded(snapshot, previousKey);
                    else if (kind == 1) childListener.onChildChanged(snapshot, previousKey);
                    else childListener.onChildRemoved(snapshot);
                }
            });
        }
    }
}
