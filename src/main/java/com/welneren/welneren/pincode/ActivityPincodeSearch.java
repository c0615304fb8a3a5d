/*
 * Takes a six-character pincode from a search box, decides from Firebase Remote Config whether it
 * is deliverable, then geocodes it to get city, state and formatted address, and hands these back
 * to the calling activity. A submit runs checkPincodeAvailability, then onRemoteConfigFetched,
 * which records deliveryStatus and logs an analytics event, then fetchAddressForPincode, whose
 * Retrofit callback ends in returnResult. The pincode and deliveryStatus fields carry the query
 * across these asynchronous steps. The progress overlay is shown on a valid submit and hidden
 * where each path ends.
 */
package com.welneren.welneren.pincode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.android.gms.tasks.Task;
import com.google.common.io.BaseEncoding;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityPincodeSearch extends AppCompatActivity {
    // Native library that provides the geocoding API key
    static {
        // The static initializer runs once when the class loads, so the native getGeoCodingApiKey
        // is bound before any instance can call it; if the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }
    /**
     * Assigned in checkPincodeAvailability and read in onRemoteConfigFetched, so the fetch must
     * always start before its callback reads values.
     */
    private FirebaseRemoteConfig remoteConfig;
    private View progressOverlay;
    private FirebaseAnalytics analytics;
    /**
     * Set to "possible" or "not-possible" just before the geocoding request and read in its
     * callback, which passes it on to returnResult.
     */
    private String deliveryStatus;
    /**
     * Holds the last accepted query (exactly six characters) for analytics, the geocoding call and
     * the returned result.
     */
    private String pincode;
    private EditText searchEditText;

    public native String getGeoCodingApiKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode_search);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Fills the static packageName field, which fetchAddressForPincode later sends along with
        // the app signature; it is static, so it is shared by every instance of this activity.
        packageName = getApplicationContext().getPackageName();
        progressOverlay = findViewById(R.id.progress_overlay);
        analytics = FirebaseAnalytics.getInstance(this);
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        SearchView searchView = findViewById(R.id.searchView); //pincode search view
        // Reaches the SearchView's inner text field through the platform id, so that a length
        // filter and an inline error can be set on it.
        searchEditText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text",
                null, null));
        // Caps typing at six characters, so the length check on submit only has to reject shorter
        // input.
        searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only an exact length of six proceeds; for example "56001" shows the error and
                // starts no network work.
                if (query.length() == 6) {
                    HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
                    pincode = query;
                    checkPincodeAvailability(query);
                } else {
                    searchEditText.setError("Please enter valid 6 digits pincode.");
                }
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }
            // if the query text changes
            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void checkPincodeAvailability(String pincode) {

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With a one-hour minimum fetch interval, fetchAndActivate reuses values fetched within
        // the last 3600 seconds instead of fetching again.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    onRemoteConfigFetched(pincode, task);
                });
    }

    /**
     * Hashes the raw signature bytes with SHA-1 and returns them as lowercase hex, 40 characters
     * for the 20-byte digest. Returns null if the SHA1 algorithm is unavailable.
     */
    private static String computeSha1(Signature signature) {
        byte[] digest;
        byte[] arr = signature.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            digest = md.digest(arr);
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
        return BaseEncoding.base16().lowerCase().encode(digest);
    }

    public static String packageName;

    /**
     * Returns the SHA-1 hex of the first signing signature only. Returns null when the package is
     * not found, when it has no signatures, or when the first one is null.
     */
    private String getAppSignature(final PackageManager pm, final String packageName) {
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (null != packageInfo) {
                if (null == packageInfo.signatures || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
                    return null;
                }
                return computeSha1(packageInfo.signatures[0]);
            }
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }


    /**
     * Deliverability is decided by String.contains on the raw PINCODE_LIST text, with no parsing
     * of separators. Both outcomes still go on to geocoding and differ only in the recorded status
     * and the event name. A failed fetch ends the flow with a toast.
     */
    private void onRemoteConfigFetched(String pincode, Task task) {
        if (task.isSuccessful()) {
            String pincodeList = remoteConfig.getString("PINCODE_LIST");
            if (pincodeList.contains(pincode)) {
                // For example, a list "560001,560002" with query "560001" takes this branch.
                handlePincodePossible();
            } else {
                handlePincodeNotPossible();
            }
        } else {
            Toast.makeText(this, "Fetching Failed", Toast.LENGTH_SHORT).show();
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        }
    }

    private void handlePincodePossible() {
        deliveryStatus = "possible";
        fetchAddressForPincode();
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("query_pincode", pincode);
        analytics.logEvent("possible_pincode_search", bundleAnalytics);
    }

    private void handlePincodeNotPossible() {
        deliveryStatus = "not-possible";
        fetchAddressForPincode();
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("query_pincode", pincode);
        analytics.logEvent("not_possible_pincode_search", bundleAnalytics);
    }

    private void fetchAddressForPincode() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing, even though it stays attached to the
        // client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("geocoding.url", ApiGeoCoding.URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        ApiGeoCoding client = retrofit.create(ApiGeoCoding.class);
        // The key from the native library is Base64-decoded before use and turned into a String
        // with the platform default charset.
        String geocodingApiKey = new String(Base64.decode(getGeoCodingApiKey(), Base64.DEFAULT));
        // May be null, as described at getAppSignature; it is passed to the request as is.
        final String appSignature = getAppSignature(getPackageManager(),packageName);

        final Call<ModelGeoCodingApi> call = client.getGeocode(pincode, geocodingApiKey, packageName, appSignature);
        // On Android, Retrofit delivers these callbacks on the main thread, so they may touch
        // views directly.
        call.enqueue(new Callback<ModelGeoCodingApi>() {
            @Override
            public void onResponse(Call<ModelGeoCodingApi> call, Response<ModelGeoCodingApi> response) {
                ModelGeoCodingApi modelGeoCodingApi = response.body();
                // A non-2xx response has no body, so its HTTP code stands for the status.
                String status = modelGeoCodingApi != null ? modelGeoCodingApi.getStatus() : String.valueOf(response.code());
                // Only the first result is read. City comes from the component typed
                // administrative_area_level_2 and state from administrative_area_level_1. A later
                // component with the same type overwrites an earlier one, and either value stays
                // null if no component carries its type.
                if ("OK".equals(status)) {
                    String city = null, state = null;
                    Result result = modelGeoCodingApi.getResults().get(0);
                    String formattedAddress = result.getFormattedAddress();
                    for (AddressComponent addressComponent : result.getAddressComponents()) {
                        for (String type : addressComponent.getTypes()) {
                            if (type.equals("administrative_area_level_2")) {
                                city = addressComponent.getLongName();
                            } else if (type.equals("administrative_area_level_1")) {
                                state = addressComponent.getLongName();
                            }
                        }
                    }
                    returnResult(city, state, formattedAddress, deliveryStatus);
                } else if ("ZERO_RESULTS".equals(status)) {
                    // The error is shown on the search field and the activity stays open, so the
                    // user can edit and resubmit.
                    searchEditText.setError("This pincode does not exist.");
                    HomeHelpers.animateVisibility(progressOverlay, View.GONE);
                } else {
                    // The status is appended directly; for example, an HTTP 403 with no body gives
                    // "Something went wrong!403".
                    Toast.makeText(ActivityPincodeSearch.this, "Something went wrong!" + status, Toast.LENGTH_LONG).show();
                    HomeHelpers.animateVisibility(progressOverlay, View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ModelGeoCodingApi> call, Throwable t) {
                Toast.makeText(ActivityPincodeSearch.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                HomeHelpers.animateVisibility(progressOverlay, View.GONE);
            }
        });
    }

    /**
     * Persists the result under the same keys used for the intent extras, in preferences named
     * after this class's simple name. apply() writes asynchronously, and then the activity
     * finishes with RESULT_OK and the extras.
     */
    private void returnResult(String city, String state, String formattedAddress, String deliveryStatus) {

        SharedPreferences pinCodePrefs = getSharedPreferences(ActivityPincodeSearch.class.getSimpleName(), Context.MODE_PRIVATE);
        pinCodePrefs.edit()
                .putString("city", city)
                .putString("state", state)
                .putString("formatted_address", formattedAddress)
                .putString("delivery_status", deliveryStatus)
                .putString("pincode", pincode)
                .apply();

        HomeHelpers.animateVisibility(progressOverlay, View.GONE);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("city", city);
        returnIntent.putExtra("state", state);
        returnIntent.putExtra("formatted_address", formattedAddress);
        returnIntent.putExtra("delivery_status", deliveryStatus);
        returnIntent.putExtra("pincode", pincode);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
