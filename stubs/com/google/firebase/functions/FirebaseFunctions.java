// Stand-in for Cloud Functions for Firebase's FirebaseFunctions: a plain in-memory stand-in for
// running the app under Robolectric. There is no server: a callable runs the built-in replacement
// of the app's two functions (BuiltInFunctions), or a handler that a test set for its name; any
// other name fails as an unknown function does (NOT_FOUND).
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    /** Test hook: what a function does with the call's data; its return value is the result data. */
    public interface Handler {
        @Nullable
        Object handle(@Nullable Object data) throws Exception;
    }

    /**
     * Firebase keeps one instance per FirebaseApp and region. Here one shared instance serves
     * every caller, with no region.
     */
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    static final Map<String, Handler> handlers = new HashMap<>();

    private FirebaseFunctions() {
    }

    @NonNull
    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(name);
    }

    /** Test hook: sets (or, with null, removes) a handler that replaces the function of that name. */
    public static void setHandlerForTests(@NonNull String name, @Nullable Handler handler) {
        if (handler == null) handlers.remove(name);
        else handlers.put(name, handler);
    }

    /** Test hook: removes every handler, so the built-in functions run again. */
    public static void resetForTests() {
        handlers.clear();
    }
}
