/*
 * Tests ActivityPincodeSearch against a local geocoding HTTP server whose address is passed in
 * through the geocoding.url property, with the deliverable pincodes taken from the Remote Config
 * key PINCODE_LIST. Each test calls submit, which builds the activity, submits a query through its
 * SearchView and polls until the screen finishes, sets a field error or shows a toast. A success
 * finishes with a result intent, saved preferences and an analytics event. Failures must leave the
 * screen open with its progress overlay hidden.
 */
package com.welneren.welneren.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welneren.welneren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.geocoding.GeocodingServer;

@RunWith(RobolectricTestRunner.class)
public class PincodeSearchTest {
    private GeocodingServer server;
    private ActivityPincodeSearch activity;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        FirebaseRemoteConfig.resetForTests();
        FirebaseAnalytics.resetForTests();
        // The list is comma-separated: 400001 is on it and 560001 is not, which decides "possible"
        // or "not-possible".
        FirebaseRemoteConfig.setRemoteValueForTests("PINCODE_LIST", "110001,400001");
        server = GeocodingServer.start();
        // Points the screen's lookups at this test's server.
        System.setProperty("geocoding.url", server.url());
        // On a device Retrofit calls back on the main thread; it picks that from java.vm.name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // Loading the class with initialisation while the property reads Dalvik fixes the platform
        // choice before any activity builds a client; the real value is then restored for the rest
        // of the JVM.
        Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        System.setProperty("java.vm.name", vm);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    /** Opens the screen, submits the query and waits for it to finish, show an error or a toast. */
    private void submit(String query) throws InterruptedException {
        activity = Robolectric.buildActivity(ActivityPincodeSearch.class).setup().get();
        // Errors are set on the SearchView's inner text field, which is found by the framework id.
        edit = activity.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
        // At most 100 passes of 50 ms, about five seconds; replies arrive on other threads and are
        // posted to the main looper, so each pass idles it.
        for (int i = 0; i < 100 && !activity.isFinishing() && edit.getError() == null && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void queryOfOtherThanSixCharactersIsRejected() throws Exception {
        // Five characters are rejected on the field before any lookup, so no analytics event is
        // logged.
        submit("11000");
        assertEquals("Please enter valid 6 digits pincode.", edit.getError().toString());
        assertTrue(FirebaseAnalytics.getLoggedEventsForTests().isEmpty());
    }

    @Test
    public void deliverablePincodeIsLoggedSavedAndReturned() throws Exception {
        // A listed pincode finishes with RESULT_OK and returns the address fields, the status and
        // the pincode; it also saves them under the activity's preferences name and logs
        // possible_pincode_search with query_pincode.
        submit("400001");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals("Mumbai", result.getStringExtra("city"));
        assertEquals("Maharashtra", result.getStringExtra("state"));
        assertEquals("Fort, Mumbai, Maharashtra 400001, India", result.getStringExtra("formatted_address"));
        assertEquals("possible", result.getStringExtra("delivery_status"));
        assertEquals("400001", result.getStringExtra("pincode"));
        SharedPreferences prefs = activity.getSharedPreferences("ActivityPincodeSearch", Activity.MODE_PRIVATE);
        assertEquals("Mumbai", prefs.getString("city", null));
        assertEquals("possible", prefs.getString("delivery_status", null));
        assertEquals("possible_pincode_search", FirebaseAnalytics.getLoggedEventsForTests().get(0).first);
        assertEquals("400001", FirebaseAnalytics.getLoggedEventsForTests().get(0).second.getString("query_pincode"));
    }

    @Test
    public void pincodeOutsideTheListIsNotPossible() throws Exception {
        // A pincode that exists but is not listed still returns its city, with the "not-possible"
        // status and its own event name.
        submit("560001");
        assertEquals("not-possible", Shadows.shadowOf(activity).getResultIntent().getStringExtra("delivery_status"));
        assertEquals("Bangalore Urban", Shadows.shadowOf(activity).getResultIntent().getStringExtra("city"));
        assertEquals("not_possible_pincode_search", FirebaseAnalytics.getLoggedEventsForTests().get(0).first);
    }

    @Test
    public void unknownPincodeShowsErrorAndStays() throws Exception {
        // A pincode the server cannot find sets a field error, keeps the screen open and hides the
        // overlay.
        submit("999999");
        assertEquals("This pincode does not exist.", edit.getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
    }

    @Test
    public void failedFetchShowsToast() throws Exception {
        // If the Remote Config fetch fails, only a toast is shown and no field error is set.
        FirebaseRemoteConfig.setOfflineForTests(true);
        submit("110001");
        assertEquals("Fetching Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(edit.getError());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
    }

    @Test
    public void httpErrorOrNoConnectionShowsToastAndStays() throws Exception {
        // The server does not serve this path, so it answers 404, and the toast appends that
        // status code.
        System.setProperty("geocoding.url", server.url() + "missing/");
        submit("110001");
        assertEquals("Something went wrong!404", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        // The earlier toast would end the polling loop at once, so it is cleared first; with the
        // server stopped the connection fails and the toast has no status code.
        ShadowToast.reset();
        server.stop();
        submit("110001");
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
    }
}
