// Stand-in for Cloud Firestore's DocumentSnapshot: the fields of one document as read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy of the fields, which the caller may change. */
    public Map<String, Object> getData() {
        return FirebaseFirestore.copy(data);
    }

    /**
     * Fields are looked up as flat keys here; the real DocumentSnapshot reads a dotted name such
     * as "a.b" as a path into nested maps.
     */
    public boolean contains(String field) {
        return data.containsKey(field);
    }

    public Object get(String field) {
        return FirebaseFirestore.normalize(data.get(field));
    }

    public Long getLong(String field) {
        Object v = data.get(field);
        if (v != null && !(v instanceof Number))
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        return v == null ? null : ((Number) v).longValue();
    }

    public String getString(String field) {
        Object v = data.get(field);
        if (v != null && !(v instanceof String))
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        return (String) v;
    }

    Map<String, Object> fields() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && id.equals(((DocumentSnapshot) o).id) && data.equals(((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + data.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + id + ", data=" + data + "}";
    }
}
