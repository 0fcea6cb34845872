// Stand-in for Cloud Firestore's FirebaseFirestore: a document database kept in memory for the life of the process; queries and snapshot listeners answer from what was written.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection path → document id → fields */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Listener> listeners = new CopyOnWriteArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // Only an empty path is refused here; Firestore also rejects a path with an even number of
        // segments, such as a document path.
        if (collectionPath == null || collectionPath.isEmpty()) throw new IllegalArgumentException("Provided collection path must not be empty.");
        return new CollectionReference(this, collectionPath);
    }

    /** A copy of every document of a collection, in document-id order. */
    synchronized List<DocumentSnapshot> documents(String collectionPath) {
        List<DocumentSnapshot> out = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            List<String> ids = new ArrayList<>(docs.keySet());
            Collections.sort(ids);
            for (String id : ids) out.add(new DocumentSnapshot(id, copy(docs.get(id))));
        }
        return out;
    }

    /** Writes the document in one step: merge keeps the fields that data lacks; increments add to the stored numbers. */
    void write(String collectionPath, String id, Map<String, Object> data, boolean merge) {
        synchronized (this) {
            Map<String, Map<String, Object>> docs = collections.computeIfAbsent(collectionPath, k -> new LinkedHashMap<>());
            Map<String, Object> old = docs.get(id);
            Map<String, Object> doc = merge && old != null ? copy(old) : new HashMap<>();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object v = e.getValue();
                if (v instanceof FieldValue) {
                    Object stored = doc.get(e.getKey());
                    long delta = ((FieldValue) v).delta;
                    // A stored Double is replaced by delta rather than added to, unlike Firestore,
                    // which adds the increment to any stored number.
                    doc.put(e.getKey(), stored instanceof Long ? (Long) stored + delta : delta);
                } else {
                    doc.put(e.getKey(), normalize(v));
                }
            }
            docs.put(id, doc);
        }
        for (Query.Listener l : listeners) {
            if (l.collectionPath().equals(collectionPath)) l.changed();
        }
    }

    void addListener(Query.Listener listener) {
        listeners.add(listener);
    }

    void removeListener(Query.Listener listener) {
        listeners.remove(listener);
    }

    /** Stores values as Firestore does: whole numbers as Long, fractions as Double, maps and lists copied. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) m.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return m;
        }
        if (value instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) value) l.add(normalize(o));
            return l;
        }
        // Any other object is kept as the same reference, where Firestore would map a custom
        // object's properties into fields or reject a type it cannot store.
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) normalize(data);
    }
}
