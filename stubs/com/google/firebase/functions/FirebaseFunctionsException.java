// Stand-in for Cloud Functions for Firebase's FirebaseFunctionsException: a plain stand-in for
// running the app under Robolectric, with the callable protocol's error codes.
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Extends Exception directly, whereas Firebase's class extends FirebaseException, so a catch of
 * FirebaseException won't see this one.
 */
public class FirebaseFunctionsException extends Exception {
    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }

    private final Code code;
    private final Object details;

    public FirebaseFunctionsException(@NonNull String message, @NonNull Code code, @Nullable Object details) {
        this(message, code, details, null);
    }

    public FirebaseFunctionsException(@NonNull String message, @NonNull Code code, @Nullable Object details,
                                      @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
        this.details = details;
    }

    @NonNull
    public Code getCode() {
        return code;
    }

    @Nullable
    public Object getDetails() {
        return details;
    }
}
