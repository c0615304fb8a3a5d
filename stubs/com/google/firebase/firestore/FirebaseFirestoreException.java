// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): the error a
// failed operation reports, such as an update of a document that does not exist (NOT_FOUND).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Only three codes here, unlike Firestore's enum, which has the full set of status codes.
     */
    public enum Code {
        NOT_FOUND,
        PERMISSION_DENIED,
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
