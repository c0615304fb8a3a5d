// Stand-in for FirebaseUI's FirebaseUiException: a plain stand-in for running the app under
// Robolectric; carries one of ErrorCodes.
package com.firebase.ui.auth;

import androidx.annotation.NonNull;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int code) {
        // This message differs from FirebaseUI, which uses the friendly text ErrorCodes gives for
        // the code.
        this(code, "Sign-in error " + code);
    }

    public FirebaseUiException(int code, @NonNull String message) {
        super(message);
        this.errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
