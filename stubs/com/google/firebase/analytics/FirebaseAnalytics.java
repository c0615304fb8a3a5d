// Stand-in for Google Analytics for Firebase's FirebaseAnalytics: a plain in-memory stand-in for
// running the app under Robolectric. Logged events are recorded for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        return INSTANCE;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        // Keeps a copy in a static list and sends nothing anywhere; the list only grows until
        // resetForTests.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    /** Test hook: the events logged so far (name, copy of the params), oldest first. */
    @NonNull
    public static List<Pair<String, Bundle>> getLoggedEventsForTests() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** Test hook: forgets the logged events. */
    public static void resetForTests() {
        events.clear();
    }
}
