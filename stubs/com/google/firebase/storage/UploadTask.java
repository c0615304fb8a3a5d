// Stand-in for Firebase Storage's UploadTask: a plain in-memory stand-in for running the app under
// Robolectric. It is a Task whose work is done by a real play-services Task it wraps.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Only the listener and result methods are overridden, so continueWith, continueWithTask,
 * onSuccessTask and addOnCanceledListener fall back to the Task base class and throw
 * UnsupportedOperationException, unlike the real upload task; there is also no pause, resume,
 * cancel or progress reporting.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        @NonNull
        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return bytes;
        }
    }

    @NonNull @Override
    public UploadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnSuccessListener(@NonNull Activity a, @NonNull OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnSuccessListener(@NonNull Executor e, @NonNull OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnFailureListener(@NonNull OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnFailureListener(@NonNull Activity a, @NonNull OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnFailureListener(@NonNull Executor e, @NonNull OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @NonNull @Override
    public UploadTask addOnCompleteListener(@NonNull OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(c -> l.onComplete(this));
        return this;
    }

    @NonNull @Override
    public UploadTask addOnCompleteListener(@NonNull Activity a, @NonNull OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(a, c -> l.onComplete(this));
        return this;
    }

    @NonNull @Override
    public UploadTask addOnCompleteListener(@NonNull Executor e, @NonNull OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(e, c -> l.onComplete(this));
        return this;
    }

    @Nullable @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        // Never true here, since nothing cancels the wrapped task.
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
