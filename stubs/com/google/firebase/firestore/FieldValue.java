// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): sentinel
// values resolved when a write is applied to the store. increment adds to the stored number (or
// sets the operand when the field is missing or not a number); serverTimestamp becomes the
// Timestamp of the write.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public abstract class FieldValue {
    FieldValue() {
    }

    /**
     * Only long increment and serverTimestamp exist here; the real class also has delete,
     * arrayUnion, arrayRemove and a double increment.
     */
    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object apply(Object old, Timestamp writeTime) {
                if (old instanceof Long) {
                    return (Long) old + l;
                }
                if (old instanceof Double) {
                    return (Double) old + l;
                }
                return l;
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object old, Timestamp writeTime) {
                return writeTime;
            }
        };
    }

    abstract Object apply(Object old, Timestamp writeTime);
}
