// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): writes
// collected and applied together, all or none, when committed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Only set is offered. Firestore's WriteBatch also has update, delete and set with merge options.
 */
public class WriteBatch {
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        checkNotCommitted();
        writes.add(new FirebaseFirestore.Write(documentRef.getPath(), Values.copyData(data), false));
        return this;
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return FirebaseFirestore.commit(writes, null);
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
