// Stand-in for Cloud Functions for Firebase's FirebaseFunctions: a plain in-memory stand-in for
// running the app under Robolectric. There is no server: a callable runs the handler a test
// registered for its name; with none, the call fails as an unknown function does (NOT_FOUND).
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

    /** Test hook: registers (or, with null, removes) the handler for a function name. */
    public static void setHandlerForTests(@NonNull String name, @Nullable Handler handler) {
        if (handler == null) handlers.remove(name);
        else handlers.put(name, handler);
    }

    /** Test hook: removes every handler. */
    public static void resetForTests() {
        handlers.clear();
    }
}
