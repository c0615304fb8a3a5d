// Stand-in for Firebase Storage's FirebaseStorage: a plain in-memory stand-in for running the app
// under Robolectric. Uploaded bytes are kept per object path in this process.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /** Object bytes by path (no leading slash). */
    static final Map<String, byte[]> objects = new HashMap<>();
    /** While set, uploads fail as with no network. */
    static boolean offline;

    private FirebaseStorage() {
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Test hook: forgets every stored object. */
    public static void resetForTests() {
        objects.clear();
        offline = false;
    }

    /** Test hook: while offline, putBytes fails. resetForTests() turns it off. */
    public static void setOfflineForTests(boolean isOffline) {
        offline = isOffline;
    }
}
