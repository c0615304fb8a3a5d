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
    }
}
