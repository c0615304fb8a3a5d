// Stand-in for Google Sign-In's GoogleSignInOptions: a plain stand-in for running the app under
// Robolectric (no Google Sign-In service here); options are accepted and not used.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public class GoogleSignInOptions {
    @NonNull
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestEmail;

        public Builder(@NonNull GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
        }

        @NonNull
        public Builder requestEmail() {
            // Only records the flag and nothing reads it, whereas in the real options it adds the
            // email scope to the sign-in request.
            requestEmail = true;
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
