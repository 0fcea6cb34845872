// Stand-in for Cloud Firestore's Query: filters and orderings over one collection of the in-memory database, run on what was written.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Query {
    private interface Filter {
        boolean matches(DocumentSnapshot doc);
    }

    final FirebaseFirestore db;
    final String path;
    private final List<Filter> filters;
    private final List<String> orderBy;

    Query(FirebaseFirestore db, String path) {
        this(db, path, new ArrayList<>(), new ArrayList<>());
    }

    private Query(FirebaseFirestore db, String path, List<Filter> filters, List<String> orderBy) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    private Query with(Filter filter) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(filter);
        return new Query(db, path, f, orderBy);
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = FirebaseFirestore.normalize(value);
        return with(doc -> doc.contains(field) && sameKind(doc.fields().get(field), v) && compare(doc.fields().get(field), v) == 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        Object v = FirebaseFirestore.normalize(value);
        return with(doc -> doc.contains(field) && sameKind(doc.fields().get(field), v) && compare(doc.fields().get(field), v) > 0);
    }

    public Query whereLessThan(String field, Object value) {
        Object v = FirebaseFirestore.normalize(value);
        return with(doc -> doc.contains(field) && sameKind(doc.fields().get(field), v) && compare(doc.fields().get(field), v) < 0);
    }

    /** Ascending order by field; as in Firestore, documents without the field are left out. */
    public Query orderBy(String field) {
        List<String> o = new ArrayList<>(orderBy);
        o.add(field);
        List<Filter> f = new ArrayList<>(filters);
        f.add(doc -> doc.contains(field));
        return new Query(db, path, f, o);
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete when returned, holding the result read during this call;
        // Firestore's get finishes later, once the server or cache has answered.
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    /** The listener gets the current result at once, then a new one whenever a write changes it. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Listener l = new Listener(listener);
        db.addListener(l);
        l.changed();
        return l;
    }

    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot doc : db.documents(path)) {
            boolean ok = true;
            for (Filter f : filters) {
                if (!f.matches(doc)) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(doc);
        }
        if (!orderBy.isEmpty()) {
            Collections.sort(out, (a, b) -> {
                for (String field : orderBy) {
                    int c = compare(a.fields().get(field), b.fields().get(field));
                    if (c != 0) return c;
                }
                return a.getId().compareTo(b.getId());
            });
        }
        return out;
    }

    /** Firestore's order of value types: null, booleans, numbers, dates, strings, then the rest. */
    private static int kind(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static boolean sameKind(Object a, Object b) {
        return kind(a) == kind(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ka = kind(a), kb = kind(b);
        if (ka != kb) return Integer.compare(ka, kb);
        switch (ka) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare puts NaN above every number, while Firestore orders NaN before
                // all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            default:
                // Other types are compared by their text form here; Firestore orders bytes,
                // references, geopoints, arrays and maps as separate types, each by its own rule.
                return a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    final class Listener implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<DocumentSnapshot> last;
        private volatile boolean removed;

        Listener(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        String collectionPath() {
            return path;
        }

        void changed() {
            List<DocumentSnapshot> now = run();
            synchronized (this) {
                if (last != null && last.equals(now)) return;
                last = now;
            }
            db.mainHandler.post(() -> {
                if (!removed) listener.onEvent(new QuerySnapshot(now), null);
            });
        }

        @Override
        public void remove() {
            removed = true;
            db.removeListener(this);
        }
    }
}
