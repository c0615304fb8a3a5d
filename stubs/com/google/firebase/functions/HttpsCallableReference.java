// Stand-in for Cloud Functions for Firebase's HttpsCallableReference: a plain in-memory stand-in
// for running the app under Robolectric (see FirebaseFunctions). Calls complete on the main thread.
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Runs the registered handler; an exception it throws fails the task (a FirebaseFunctionsException
     * as is, anything else as INTERNAL).
     */
    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            FirebaseFunctions.Handler handler = FirebaseFunctions.handlers.get(name);
            if (handler == null) {
                throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null);
            }
            try {
                return new HttpsCallableResult(handler.handle(data));
            } catch (FirebaseFunctionsException e) {
                throw e;
            } catch (Exception e) {
                throw new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, null, e);
            }
        });
    }
}
