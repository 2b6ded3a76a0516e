/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the children of a path,
 * ordered by key (whole-number keys first, by value, then the others as strings), optionally those
 * whose child orderByChild names equals equalTo's value, and the last limitToLast of them. Results
 * arrive later on the main thread, as from the real client, to listeners not removed by then.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Query {
    private static final Set<Object> LISTENERS = new HashSet<>();
    final String path;
    private final String orderBy;
    private final Double equalTo;
    private final int limit;

    Query(String path, String orderBy, Double equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equalTo, limit);
    }

    /**
     * Here the named child only filters together with equalTo, and results are still ordered and
     * limited by key; the Firebase client orders them by that child's value.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, path, equalTo, limit);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, value, limit);
    }

    /** onDataChange gets one snapshot whose children are the query's result. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Delivers once, from the file's content at that moment; the Firebase client calls
        // onDataChange again on each later change until the listener is removed.
        deliver(listener, null);
        return listener;
    }

    /** onChildAdded is called for each child of the result, in order, with the key before it. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        deliver(null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENERS.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LISTENERS.remove(listener);
    }

    private void deliver(final ValueEventListener valueListener, final ChildEventListener childListener) {
        final Object listener = valueListener != null ? valueListener : childListener;
        LISTENERS.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!LISTENERS.contains(listener)) {
                    return;
                }
                JSONObject result;
                try {
                    result = select();
                } catch (IOException | JSONException e) {
                    DatabaseError error = new DatabaseError("Cannot read the database: " + e);
                    if (valueListener != null) {
                        valueListener.onCancelled(error);
                    } else {
                        childListener.onCancelled(error);
                    }
                    return;
                }
                if (valueListener != null) {
                    valueListener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), result));
                    return;
                }
                String previous = null;
                for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    childListener.onChildAdded(new DataSnapshot(key, result.opt(key)), previous);
                    previous = key;
                }
            }
        });
    }

    private JSONObject select() throws IOException, JSONException {
        JSONObject node = FirebaseDatabase.read();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                JSONObject child = node.optJSONObject(segment);
                node = child == null ? new JSONObject() : child;
            }
        }
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = node.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject child = node.optJSONObject(key);
            Object value = child == null || orderBy == null ? null : child.opt(orderBy);
            if (equalTo == null || value instanceof Number && ((Number) value).doubleValue() == equalTo) {
                keys.add(key);
            }
        }
        Collections.sort(keys, KEY_ORDER);
        // Android's JSONObject keeps the order in which keys are put.
        JSONObject result = new JSONObject();
        for (String key : keys.subList(Math.max(0, keys.size() - limit), keys.size())) {
            result.put(key, node.get(key));
        }
        return result;
    }

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = number(a);
            Long y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }

        private Long number(String key) {
            // Keys of up to 18 digits count as numbers here, whereas the Firebase client ranks
            // first only keys that parse as 32-bit integers.
            return key.matches("-?\\d{1,18}") ? Long.valueOf(key) : null;
        }
    };
}
