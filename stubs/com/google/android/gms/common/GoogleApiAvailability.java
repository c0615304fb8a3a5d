// Stand-in for Play services' GoogleApiAvailability: a plain stand-in for running the app under
// Robolectric. Play services counts as available when the package com.google.android.gms is
// installed (per PackageManager), else SERVICE_MISSING. ConnectionResult and
// GoogleApiAvailabilityLight (with isUserResolvableError) are the real ones, from
// play-services-basement.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        try {
            // Only checks that the package is installed, so it never gives
            // SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED or SERVICE_INVALID as the real
            // method can.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A dialog offering to get Play services from the store, or null for a non-resolvable error. */
    @Nullable
    public Dialog getErrorDialog(@NonNull Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) return null;
        // Shows the same English text for every resolvable code, while the real dialog is
        // localized and fits the error, offering for example to update or enable Play services.
        return new AlertDialog.Builder(activity)
                .setTitle("Get Google Play services")
                .setMessage("This app won't run without Google Play services, which are missing from your device.")
                .setPositiveButton("Get Google Play services", (d, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode);
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .create();
    }
}
