// Stand-in for FirebaseUI's IdpResponse: a plain stand-in for running the app under Robolectric.
// The sign-in flow's result travels in the result Intent as a Bundle extra.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.AuthCredential;

public class IdpResponse {
    private static final String EXTRA = "extra_idp_response";

    private final FirebaseUiException error;
    private final AuthCredential credentialForLinking;

    private IdpResponse(@Nullable FirebaseUiException error, @Nullable AuthCredential credentialForLinking) {
        this.error = error;
        this.credentialForLinking = credentialForLinking;
    }

    /** The response in a sign-in result, or null when the flow was backed out of. */
    @Nullable
    public static IdpResponse fromResultIntent(@Nullable Intent resultIntent) {
        Bundle b = resultIntent == null ? null : resultIntent.getBundleExtra(EXTRA);
        if (b == null) return null;
        FirebaseUiException error = b.containsKey("code")
                ? new FirebaseUiException(b.getInt("code"), b.getString("message", "")) : null;
        return new IdpResponse(error, b.getParcelable("credential"));
    }

    /** A failed response; also how a test builds an error result for the sign-in request. */
    @NonNull
    public static IdpResponse from(@NonNull Exception e) {
        if (e instanceof FirebaseUiException) return new IdpResponse((FirebaseUiException) e, null);
        return new IdpResponse(new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, String.valueOf(e.getMessage())), null);
    }

    /**
     * A success here carries no user data, while FirebaseUI's success response holds the signed-in
     * user's email and provider.
     */
    static IdpResponse success() {
        return new IdpResponse(null, null);
    }

    static IdpResponse mergeConflict(@NonNull AuthCredential credential) {
        return new IdpResponse(new FirebaseUiException(ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT,
                "Recoverable error: this account already exists"), credential);
    }

    @NonNull
    public Intent toIntent() {
        Bundle b = new Bundle();
        if (error != null) {
            b.putInt("code", error.getErrorCode());
            b.putString("message", error.getMessage());
        }
        if (credentialForLinking != null) b.putParcelable("credential", credentialForLinking);
        return new Intent().putExtra(EXTRA, b);
    }

    @Nullable
    public FirebaseUiException getError() {
        return error;
    }

    /** On the merge conflict (code 5): the credential of the existing account to sign in with. */
    @Nullable
    public AuthCredential getCredentialForLinking() {
        return credentialForLinking;
    }
}
