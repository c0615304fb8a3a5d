// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): a
// document's fields as read at one moment. Whole numbers read back as Long; getDouble and
// getLong convert any number; a typed getter on a field of another type throws.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(path);
    }

    public Map<String, Object> getData() {
        return data == null ? null : Values.copyMap(data);
    }

    public Object get(String field) {
        // Looks the name up as one literal key, so a dotted path like a.b does not reach into
        // nested maps as it does in the real snapshot.
        return data == null ? null : Values.copyOut(data.get(field));
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Double getDouble(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.doubleValue();
    }

    public Long getLong(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    public DocumentReference getDocumentReference(String field) {
        return typed(field, DocumentReference.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
