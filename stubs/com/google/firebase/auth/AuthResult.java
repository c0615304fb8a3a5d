// Stand-in for Firebase Auth's AuthResult: a plain in-memory stand-in for running the app under
// Robolectric (see FirebaseAuth).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {
    /**
     * Only getUser here; the real interface also has getAdditionalUserInfo and getCredential.
     */
    @Nullable
    FirebaseUser getUser();
}
