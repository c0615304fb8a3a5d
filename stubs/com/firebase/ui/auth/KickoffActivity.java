// Stand-in for FirebaseUI's sign-in screen (the Activity AuthUI's sign-in intent opens): a plain
// in-memory stand-in for running the app under Robolectric. Its views are built in code and it
// signs in an email/password account through the Firebase Auth stand-in:
//  - an unknown email gets a new account (with anonymous upgrade and an anonymous current user,
//    that user is linked to the email instead and keeps its uid); a known email signs in;
//  - with anonymous upgrade, an anonymous current user and an existing email account: returns
//    RESULT_CANCELED with ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT and the credential to use;
//  - success returns RESULT_OK; Back returns RESULT_CANCELED with no data.
// View ids: android.R.id.text1 email, text2 password, button1 sign in, message error, icon logo.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;

public class KickoffActivity extends Activity {
    /**
     * AuthUI writes this extra, but this class never reads it, so only the email form appears
     * whatever providers were set; FirebaseUI offers each configured provider.
     */
    static final String EXTRA_PROVIDERS = "extra_providers";
    static final String EXTRA_THEME = "extra_theme";
    static final String EXTRA_LOGO = "extra_logo";
    static final String EXTRA_TOS_URL = "extra_tos_url";
    static final String EXTRA_PRIVACY_URL = "extra_privacy_url";
    static final String EXTRA_ANONYMOUS_UPGRADE = "extra_anonymous_upgrade";

    private EditText emailField;
    private EditText passwordField;
    private Button signInButton;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setId(android.R.id.icon);
            logoView.setImageResource(logo);
            root.addView(logoView);
        }
        TextView title = new TextView(this);
        title.setText("Sign in with email");
        root.addView(title);

        emailField = new EditText(this);
        emailField.setId(android.R.id.text1);
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailField);

        passwordField = new EditText(this);
        passwordField.setId(android.R.id.text2);
        passwordField.setHint("Password");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordField);

        errorView = new TextView(this);
        errorView.setId(android.R.id.message);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);

        signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        root.addView(signInButton);

        String tos = getIntent().getStringExtra(EXTRA_TOS_URL);
        String privacy = getIntent().getStringExtra(EXTRA_PRIVACY_URL);
        if (tos != null && privacy != null) {
            TextView terms = new TextView(this);
            terms.setText("By continuing you accept the Terms of Service (" + tos
                    + ") and the Privacy Policy (" + privacy + ").");
            root.addView(terms);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void signIn() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showError("Enter your email and password.");
            return;
        }
        errorView.setVisibility(View.GONE);
        signInButton.setEnabled(false);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser current = auth.getCurrentUser();
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        boolean upgrade = getIntent().getBooleanExtra(EXTRA_ANONYMOUS_UPGRADE, false);
        if (upgrade && current != null && current.isAnonymous()) {
            current.linkWithCredential(credential).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    finishWith(RESULT_OK, IdpResponse.success());
                } else if (hasCode(task, "ERROR_EMAIL_ALREADY_IN_USE")) {
                    finishWith(RESULT_CANCELED, IdpResponse.mergeConflict(credential));
                } else {
                    showError(String.valueOf(task.getException().getMessage()));
                }
            });
        } else {
            auth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    finishWith(RESULT_OK, IdpResponse.success());
                } else if (hasCode(task, "ERROR_USER_NOT_FOUND")) {
                    // The account is created straight from the two fields, while FirebaseUI's
                    // email flow first asks a new user for a name on a separate screen.
                    auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, created -> {
                        if (created.isSuccessful()) finishWith(RESULT_OK, IdpResponse.success());
                        else showError(String.valueOf(created.getException().getMessage()));
                    });
                } else {
                    showError(String.valueOf(task.getException().getMessage()));
                }
            });
        }
    }

    private static boolean hasCode(Task<AuthResult> task, String code) {
        Exception e = task.getException();
        return e instanceof FirebaseAuthException && code.equals(((FirebaseAuthException) e).getErrorCode());
    }

    private void finishWith(int resultCode, IdpResponse response) {
        setResult(resultCode, response.toIntent());
        finish();
    }

    private void showError(String message) {
        signInButton.setEnabled(true);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
