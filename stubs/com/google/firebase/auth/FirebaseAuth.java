// Stand-in for Firebase Auth's FirebaseAuth: a plain in-memory stand-in for running the app under
// Robolectric. Anonymous and email/password accounts live in this process only; tasks complete on
// the main thread (through the main Looper's Handler).
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Email accounts by lower-case email; the password is kept beside each. */
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static FirebaseUser currentUser;
    private static boolean offline;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous user, or returns the anonymous user already signed in. */
    @NonNull
    public Task<AuthResult> signInAnonymously() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // The offline failure is a FirebaseAuthException coded ERROR_NETWORK_REQUEST_FAILED,
            // while the real SDK reports network errors as FirebaseNetworkException, which is not
            // a FirebaseAuthException.
            if (offline) throw new FirebaseAuthException("ERROR_NETWORK_REQUEST_FAILED", "A network error has occurred.");
            if (currentUser == null || !currentUser.isAnonymous()) {
                currentUser = new FirebaseUser(newUid(), null, null, true);
            }
            FirebaseUser user = currentUser;
            return () -> user;
        });
    }

    /** Signs in the email account the credential names; fails if it doesn't exist or the password is wrong. */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            FirebaseUser user = checkPassword(credential.email, credential.password);
            currentUser = user;
            return () -> user;
        });
    }

    /** Creates an email account and signs it in; fails if the email is already in use. */
    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // Email format and password strength are not checked, so a malformed email or a
            // password under six characters is accepted where the real call fails.
            FirebaseUser user = new FirebaseUser(newUid(), email, null, false);
            addAccount(user, password);
            currentUser = user;
            return () -> user;
        });
    }

    public void signOut() {
        currentUser = null;
    }

    /** Test hook: while offline, anonymous sign-in fails with a network error. */
    public static void setOfflineForTests(boolean isOffline) {
        offline = isOffline;
    }

    // ---- test hooks ----

    /** Test hook: adds an existing email account without signing it in. */
    @NonNull
    public static FirebaseUser addAccountForTests(@NonNull String email, @NonNull String password,
                                                  @Nullable String displayName) throws FirebaseAuthException {
        FirebaseUser user = new FirebaseUser(newUid(), email, displayName, false);
        addAccount(user, password);
        return user;
    }

    /** Test hook: forgets every account and signs out. */
    public static void resetForTests() {
        accounts.clear();
        passwords.clear();
        currentUser = null;
        offline = false;
    }

    // ---- shared with FirebaseUser ----

    static void addAccount(FirebaseUser user, String password) throws FirebaseAuthException {
        String key = user.getEmail().trim().toLowerCase();
        if (accounts.containsKey(key)) {
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        accounts.put(key, user);
        passwords.put(key, password);
    }

    private static FirebaseUser checkPassword(String email, String password) throws FirebaseAuthException {
        String key = email.trim().toLowerCase();
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            // Every failure is a plain FirebaseAuthException, while the real SDK throws subclasses
            // such as FirebaseAuthInvalidUserException or FirebaseAuthUserCollisionException, so
            // an instanceof test on those never matches here.
            throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier.");
        }
        if (!passwords.get(key).equals(password)) {
            throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return user;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
