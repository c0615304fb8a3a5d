// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): a
// document's path, with reads and writes completing on the main thread. update fails with
// NOT_FOUND when the document does not exist.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return FirebaseFirestore.getInstance().collection(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.run(() -> {
            // Fails whenever the offline flag is set, while the real get() falls back to the local
            // cache and fails with UNAVAILABLE only when the document is not cached.
            FirebaseFirestore.checkOnline();
            return FirebaseFirestore.snapshot(path);
        });
    }

    public Task<Void> set(Object data) {
        return write(Values.copyData(data), false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(Values.copyData(data), true);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(): fields and values must come in pairs");
        }
        // A dotted name such as a.b is stored as one literal field, while the real update writes
        // field b inside map a.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Field names passed to update() must be strings");
            }
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return write(Values.copyData(data), true);
    }

    public Task<Void> delete() {
        return write(null, false);
    }

    private Task<Void> write(Map<String, Object> data, boolean update) {
        return FirebaseFirestore.commit(
                Collections.singletonList(new FirebaseFirestore.Write(path, data, update)), null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && path.equals(((DocumentReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
