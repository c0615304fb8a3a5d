// Stand-in for Firebase Auth's FirebaseAuthException: a plain in-memory stand-in for running the
// app under Robolectric; error codes are Firebase's own strings (e.g. ERROR_USER_NOT_FOUND).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Extends Exception directly, not FirebaseException as the real class does.
 */
public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
