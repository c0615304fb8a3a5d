// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: a plain in-memory stand-in for
// running the app under Robolectric. "Remote" values are the ones a test sets; fetchAndActivate
// makes them active (true when that changed the active values). Tasks complete on the main thread.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> defaults = new HashMap<>();
    private static final Map<String, String> remote = new HashMap<>();
    private static final Map<String, String> active = new HashMap<>();
    private static boolean offline;
    private static FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings configSettings) {
        // The settings are stored but never read: fetchAndActivate applies the remote values on
        // every call, whereas the real client throttles fetches to the minimum fetch interval and
        // serves cached values in between.
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            settings = configSettings;
            return null;
        });
    }

    /** Replaces the in-app defaults (values are read as strings). */
    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaultsMap) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) copy.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            defaults.clear();
            defaults.putAll(copy);
            return null;
        });
    }

    @NonNull
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // Fails with a plain IOException, where the real client fails with a
            // FirebaseRemoteConfigException subclass.
            if (offline) throw new IOException("The client is offline.");
            if (active.equals(remote)) return false;
            active.clear();
            active.putAll(remote);
            return true;
        });
    }

    /** The active remote value, else the default, else "". */
    @NonNull
    public String getString(@NonNull String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    /** Test hook: sets (or, with null, removes) a value on the "server"; the next fetchAndActivate makes it active. */
    public static void setRemoteValueForTests(@NonNull String key, @Nullable String value) {
        if (value == null) remote.remove(key);
        else remote.put(key, value);
    }

    /** Test hook: forgets defaults, remote and active values, and settings. */
    public static void resetForTests() {
        defaults.clear();
        remote.clear();
        active.clear();
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        offline = false;
    }

    /** Test hook: while offline, fetchAndActivate fails. */
    public static void setOfflineForTests(boolean isOffline) {
        offline = isOffline;
    }
}
