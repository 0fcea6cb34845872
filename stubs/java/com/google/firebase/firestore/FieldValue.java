// Stand-in for Cloud Firestore's FieldValue: the increment sentinel, which a write adds to the field's stored number.
package com.google.firebase.firestore;

public class FieldValue {
    final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    /** Adds l to the stored whole number; a field that holds none becomes l. */
    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
