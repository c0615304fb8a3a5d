// Stand-in for Cloud Functions for Firebase's HttpsCallableReference: a plain in-memory stand-in
// for running the app under Robolectric (see FirebaseFunctions). Calls complete on the main thread.
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Runs the handler a test set for the name, or else the built-in callable (BuiltInFunctions).
     * A failure fails the task: a FirebaseFunctionsException as is, anything else as INTERNAL.
     */
    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        FirebaseFunctions.Handler handler = FirebaseFunctions.handlers.get(name);
        // Firebase serializes the data to JSON for the server and decodes the result. Here a
        // handler gets the caller's object unchanged, and its return value goes back as is.
        Task<?> work = handler != null
                ? Tasks.call(TaskExecutors.MAIN_THREAD, () -> handler.handle(data))
                : BuiltInFunctions.call(name, (Map<?, ?>) data);
        return work.continueWith(TaskExecutors.MAIN_THREAD, task -> {
            Exception e = task.getException();
            if (e instanceof FirebaseFunctionsException) {
                throw e;
            } else if (e != null) {
                throw new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, null, e);
            }
            return new HttpsCallableResult(task.getResult());
        });
    }
}
