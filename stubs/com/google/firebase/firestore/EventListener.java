// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): receives
// snapshot events on the main thread (value set, error null in this stand-in).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
