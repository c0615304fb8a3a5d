// Stand-in for Google Sign-In's GoogleSignIn: a plain stand-in for running the app under
// Robolectric (no Google Sign-In service here).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        // Ignores both arguments and returns a bare client, while the real getClient builds a
        // client set up with the given options.
        return new GoogleSignInClient();
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
