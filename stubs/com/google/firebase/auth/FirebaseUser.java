// Stand-in for Firebase Auth's FirebaseUser: a plain in-memory stand-in for running the app under
// Robolectric (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private String email;
    private final String displayName;
    private boolean anonymous;

    FirebaseUser(String uid, String email, String displayName, boolean anonymous) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.anonymous = anonymous;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** No account here has a profile photo. */
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    /**
     * Links an email credential to this (anonymous) user, which keeps its uid and stops being
     * anonymous; fails with ERROR_EMAIL_ALREADY_IN_USE when that email account already exists.
     */
    @NonNull
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        // There is no check for an email provider already linked: a user that links again takes
        // the new email while the old account stays registered, where the real call fails with
        // ERROR_PROVIDER_ALREADY_LINKED.
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String previous = email;
            email = credential.email;
            try {
                FirebaseAuth.addAccount(this, credential.password);
            } catch (FirebaseAuthException e) {
                email = previous;
                throw e;
            }
            anonymous = false;
            return () -> this;
        });
    }
}
