// Stand-in for Firebase Firestore (in-memory, for running the app under Robolectric): the
// database. One static store per process maps each document path to its fields. Every read and
// write runs as a message on the main looper, in call order, and completes its Task there, so a
// Robolectric test sees results once it idles the main looper. clearForTests() exists only in
// this stand-in: tests call it to start from an empty store with no listeners.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Document path to its fields, in path order (so a collection lists by document id). */
    private static final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private static final List<Listen> listens = new ArrayList<>();
    private static Timestamp lastWriteTime;
    /** Stand-in only: while true, reads (get) fail as they do with no connection. */
    static boolean offline;
    private static boolean writesDenied;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(checkPath(collectionPath, false));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(checkPath(documentPath, true));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Stand-in only, for tests: empties the store and drops every snapshot listener. */
    public static synchronized void clearForTests() {
        documents.clear();
        for (Listen listen : listens) {
            listen.removed = true;
        }
        listens.clear();
        lastWriteTime = null;
        offline = false;
        writesDenied = false;
    }

    /** Stand-in only, for tests: while offline, every get() fails with UNAVAILABLE. */
    public static synchronized void setOfflineForTests(boolean isOffline) {
        offline = isOffline;
    }

    /** Stand-in only, for tests: while set, every write fails with PERMISSION_DENIED. */
    public static synchronized void setWritesDeniedForTests(boolean denied) {
        writesDenied = denied;
    }

    /** Stand-in only, for tests: how many snapshot listeners are registered and not removed. */
    public static synchronized int listenerCountForTests() {
        return listens.size();
    }

    static void checkOnline() throws FirebaseFirestoreException {
        if (offline) throw new FirebaseFirestoreException("Failed to get document because the client is offline.", FirebaseFirestoreException.Code.UNAVAILABLE);
    }

    // ------------------------------------------------------------------ internals

    /** One write of a commit: data replaces the document (set), is merged into it (update), or is null (delete). */
    static final class Write {
        final String path;
        final Map<String, Object> data;
        final boolean update;

        Write(String path, Map<String, Object> data, boolean update) {
            this.path = path;
            this.data = data;
            this.update = update;
        }
    }

    private static final class Listen implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        boolean removed;

        Listen(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(QuerySnapshot snapshot) {
            post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.class) {
                listens.remove(this);
            }
        }
    }

    static String checkPath(String path, boolean document) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        String joined = String.join("/", segments);
        if (segments.isEmpty() || (segments.size() % 2 == 0) != document) {
            throw new IllegalArgumentException(document
                    ? "Invalid document reference. Document references must have an even number of segments, but "
                    + joined + " has " + segments.size()
                    : "Invalid collection reference. Collection references must have an odd number of segments, but "
                    + joined + " has " + segments.size());
        }
        return joined;
    }

    static String parentOf(String path) {
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs work on the main looper and completes the returned Task there with its result or exception. */
    static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    static <T> Task<T> commit(List<Write> writes, T result) {
        return run(() -> {
            applyWrites(writes);
            return result;
        });
    }

    static synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : Values.copyMap(data));
    }

    /** Copies of the documents directly in a collection, path to fields, in id order. */
    static synchronized Map<String, Map<String, Object>> contents(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (parentOf(entry.getKey()).equals(collectionPath)) {
                result.put(entry.getKey(), Values.copyMap(entry.getValue()));
            }
        }
        return result;
    }

    static ListenerRegistration addListener(Query query, EventListener<QuerySnapshot> listener) {
        Listen listen = new Listen(query, listener);
        // Registered in call order with the writes, so the first event shows every earlier write.
        post(() -> {
            if (!listen.removed) {
                synchronized (FirebaseFirestore.class) {
                    listens.add(listen);
                }
                listener.onEvent(query.evaluate(), null);
            }
        });
        return listen;
    }

    /** Applies all writes or none (an update of a missing document fails the whole commit). */
    private static void applyWrites(List<Write> writes) throws FirebaseFirestoreException {
        // A denied write is rejected before anything changes, while the real SDK applies it
        // locally, shows it to listeners and then rolls it back. The offline flag is not checked,
        // so writes complete offline, where real write Tasks stay pending until the server
        // acknowledges them.
        if (writesDenied) throw new FirebaseFirestoreException("Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED);
        Map<String, Map<String, Object>> before = new LinkedHashMap<>();
        List<Listen> toNotify = new ArrayList<>();
        synchronized (FirebaseFirestore.class) {
            // Server timestamps resolve at once to this local time, so a snapshot never shows the
            // null that the real SDK gives a pending server timestamp by default.
            Timestamp time = nextWriteTime();
            for (Write write : writes) {
                Map<String, Object> old = documents.get(write.path);
                if (!before.containsKey(write.path)) {
                    before.put(write.path, old);
                }
                if (write.update && old == null) {
                    for (Map.Entry<String, Map<String, Object>> entry : before.entrySet()) {
                        if (entry.getValue() == null) {
                            documents.remove(entry.getKey());
                        } else {
                            documents.put(entry.getKey(), entry.getValue());
                        }
                    }
                    throw new FirebaseFirestoreException("No document to update: " + write.path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                if (write.data == null) {
                    documents.remove(write.path);
                } else {
                    Map<String, Object> next = write.update ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
                    for (Map.Entry<String, Object> field : write.data.entrySet()) {
                        Object oldValue = old == null ? null : old.get(field.getKey());
                        next.put(field.getKey(), Values.resolve(field.getValue(), oldValue, time));
                    }
                    documents.put(write.path, next);
                }
            }
            for (Listen listen : listens) {
                for (Map.Entry<String, Map<String, Object>> entry : before.entrySet()) {
                    if (listen.query.watches(entry.getKey(), entry.getValue(), documents.get(entry.getKey()))) {
                        toNotify.add(listen);
                        break;
                    }
                }
            }
        }
        for (Listen listen : toNotify) {
            listen.deliver(listen.query.evaluate());
        }
    }

    /** The write time, strictly after the previous one so that server timestamps follow write order. */
    private static Timestamp nextWriteTime() {
        Timestamp now = Timestamp.now();
        if (lastWriteTime != null && now.compareTo(lastWriteTime) <= 0) {
            now = new Timestamp(new Date(lastWriteTime.toDate().getTime() + 1));
        }
        lastWriteTime = now;
        return now;
    }
}
