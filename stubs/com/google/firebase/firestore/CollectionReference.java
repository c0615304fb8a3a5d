// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): a
// collection's path; queries on it see the documents directly in it. add() writes a new
// document under a random 20-character id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Objects;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        Objects.requireNonNull(documentPath, "Provided document path must not be null.");
        return FirebaseFirestore.getInstance().document(collectionPath + "/" + documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document(FirebaseFirestore.newId());
        FirebaseFirestore.Write write = new FirebaseFirestore.Write(reference.getPath(), Values.copyData(data), false);
        return FirebaseFirestore.commit(Collections.singletonList(write), reference);
    }
}
