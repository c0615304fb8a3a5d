// Stand-in for Firebase Storage's StorageReference: a plain in-memory stand-in for running the app
// under Robolectric. The download URL of an object is a file: URI of a copy of its bytes under
// java.io.tmpdir, so image loaders can load it here.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; "a/b.jpg" goes down two levels. */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        String clean = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, path.isEmpty() ? clean : path + "/" + clean);
    }

    /** Stores the bytes at this path, replacing any earlier object. */
    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        byte[] copy = bytes.clone();
        return new UploadTask(Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // Fails at once with a plain IOException; the real upload retries for a while and then
            // fails with a StorageException.
            if (FirebaseStorage.offline) throw new java.io.IOException("Network unavailable");
            FirebaseStorage.objects.put(path, copy);
            return new UploadTask.TaskSnapshot(this, copy.length);
        }));
    }

    /** Fails (like "object not found") when nothing was uploaded here. */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            byte[] bytes = FirebaseStorage.objects.get(path);
            // The real service fails with a StorageException carrying an object-not-found code
            // instead.
            if (bytes == null) throw new FileNotFoundException("Object does not exist at location: " + path);
            File file = new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in"), path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return Uri.fromFile(file);
        });
    }
}
