package com.welneren.welneren.auth;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.ActivityHomePage;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;

import com.google.android.gms.tasks.Task;

//This activity lets the user sign in through the FirebaseUI sign-in flow
// or skip it with an anonymous Firebase sign-in.
//It handles responses from the sign-in flow and redirects the user to ActivityHomePage upon successful login.

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the sign-in flow, matched in onActivityResult. It must stay different from
     * 1000, which is used for the Play Services error dialog.
     */
    private static final String TAG = "ActivityLogin";
    private static final int RC_SIGN_IN = 999;

    private View progressOverlay;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RC_SIGN_IN is the request code you passed into startActivityForResult(...) when starting the sign in flow.
        if (requestCode == RC_SIGN_IN) {
            // Read before the result code is checked, because the failure branch tells a cancel
            // (null) apart from an error (non-null).
            IdpResponse response = IdpResponse.fromResultIntent(data);
            // Handle response based on result code
            if (resultCode == RESULT_OK) {
                // The overlay is hidden on both outcomes, so it never stays up once the flow
                // returns.
                HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

                Intent intent = new Intent(this, ActivityHomePage.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the home page
                // does not come back to login.
                finish();
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // the error code of the response and handle the error.
                HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

                // A null response means the flow was closed without an error.
                if (response == null) {
                    // User pressed the back button.
                    showSnackbar(R.string.sign_in_cancelled);
                } else {
                    if (response.getError() != null && response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                        // Only this error code gets its own message. Every other error gets the
                        // generic message and is logged with its exception.
                        showSnackbar(R.string.no_internet_connection);
                    } else {
                        showSnackbar(R.string.unknown_error);
                        Log.e(TAG, "Sign-in error: ", response.getError());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // Shown before the Play Services check. The recoverable-error branch hides it again
            // before opening the dialog.
            HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ActivityLogin.this);
            if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                // Google Play Services is available, proceed with login

                launchLogin();

            } else if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // Recoverable error like network issues or updates required
                HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

                // Request code 1000 keeps this dialog's result apart from RC_SIGN_IN in
                // onActivityResult.
                googleApiAvailability.getErrorDialog(ActivityLogin.this, resultCode, 1000).show();
            }
        } else if (id == R.id.skip_tv) {
            startAnonymousSignIn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressOverlay = findViewById(R.id.progress_overlay);
        Button btnSignIn = findViewById(R.id.btn_login);
        TextView btnSkip = findViewById(R.id.skip_tv);
        // The underline flag is ORed in so the existing paint flags are kept.
        btnSkip.setPaintFlags(btnSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnSignIn.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

        HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

    }

    /**
     * Runs every time the screen becomes visible, so a user who is already signed in goes straight
     * to the home page.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Check if user is signed in (non-null)
        if (mAuth.getCurrentUser() != null) {
            Intent intent = new Intent(this, ActivityHomePage.class);
            startActivity(intent);
            finish();
        }
    }

//    Custom Functions

    // Anonymous Sign-In Methods
    private void startAnonymousSignIn() {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // No new anonymous account is created while a user already exists. That user is sent on to
        // the home page instead.
        if (currentUser == null) {
            mAuth.signInAnonymously().addOnCompleteListener(this, this::onAnonymousSignInResult);
        } else {
            HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress
            Intent intent = new Intent(this, ActivityHomePage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Both branches hide the overlay. On failure the screen stays open so the user can try again.
     */
    private void onAnonymousSignInResult(Task task) {
        if (task.isSuccessful()) {
            // Sign in success, update UI with the signed-in user's information
            Log.d(TAG, "signInAnonymously:success");
            HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

            Intent intent = new Intent(ActivityLogin.this, ActivityHomePage.class);
            startActivity(intent);
            finish();
        } else {
            // If sign in fails, display a message to the user.
            Log.w(TAG, "signInAnonymously:failure", task.getException());
            HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

            Toast.makeText(ActivityLogin.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
        }
    }

    // Helper method to show a Snackbar
    private void showSnackbar(int stringId) {
        Snackbar.make(findViewById(R.id.login_layout), stringId, Snackbar.LENGTH_LONG).show();
    }

    // Main login launching method
    private void launchLogin() {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build());

        // Create and launch sign-in intent
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder().setIsSmartLockEnabled(false)
                .setTheme(R.style.LoginTheme)
                .setAvailableProviders(providers)
                .setLogo(R.drawable.logo_transparent)
                .setTosAndPrivacyPolicyUrls("https://bakery.example/terms-and-condition", "https://bakery.example/privacy-policy")
                .build();
        // The overlay shown in onClick stays visible until onActivityResult hides it.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

}
