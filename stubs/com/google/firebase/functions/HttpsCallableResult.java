// Stand-in for Cloud Functions for Firebase's HttpsCallableResult: a plain in-memory stand-in for
// running the app under Robolectric; holds what the test's handler returned.
package com.google.firebase.functions;

import androidx.annotation.Nullable;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(@Nullable Object data) {
        this.data = data;
    }

    @Nullable
    public Object getData() {
        return data;
    }
}
