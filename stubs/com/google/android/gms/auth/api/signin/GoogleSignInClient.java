// Stand-in for Google Sign-In's GoogleSignInClient: a plain stand-in for running the app under
// Robolectric. Nobody is signed in to Google here, so signing out just succeeds (on the main thread).
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    @NonNull
    public Task<Void> signOut() {
        // Always succeeds without clearing anything, unlike the real signOut, which signs the user
        // out of the Google account.
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> null);
    }
}
