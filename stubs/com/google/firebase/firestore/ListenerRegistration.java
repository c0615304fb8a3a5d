// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): returned by
// addSnapshotListener; remove() stops further events.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
