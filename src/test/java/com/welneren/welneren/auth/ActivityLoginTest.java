/*
 * Drives the login screen's outcomes. A user who is already signed in goes home at once, and Skip
 * signs in as a guest. Login starts the sign-in flow, whose result either opens home or shows a
 * snackbar, and Play services must be present for that flow to start.
 */
package com.welneren.welneren.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.welneren.welneren.R;
import com.welneren.welneren.homepage.ActivityHomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    /**
     * One shared auth instance; setUp resets its state before every test, so no test sees another
     * test's users.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void setUp() {
        FirebaseAuth.resetForTests();
    }

    private ActivityLogin open() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /**
     * Idles first so any sign-in callback has run, then expects ActivityHomePage to be the next
     * activity started and the login screen to be finishing.
     */
    private void assertWentHome(Activity login) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityHomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Registers a package named com.google.android.gms with the shadow package manager. Without it
     * the login button shows an error dialog instead of starting the flow, as the last test
     * checks.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void signedInUserGoesStraightHome() {
        // Signing in and idling before open() means the activity finds a current user when it is
        // created.
        auth.signInAnonymously();
        ShadowLooper.idleMainLooper();
        assertWentHome(open());
    }

    @Test
    public void skipSignsInAsGuest() {
        ActivityLogin login = open();
        login.findViewById(R.id.skip_tv).performClick();
        assertWentHome(login);
        assertTrue(auth.getCurrentUser().isAnonymous());
    }

    @Test
    public void skipKeepsUserAlreadySignedIn() throws Exception {
        // The screen opens while signed out and an email account signs in afterwards. Skip must
        // keep that account rather than replace it with a guest, which the email check at the end
        // proves.
        ActivityLogin login = open();
        FirebaseAuth.addAccountForTests("a@b.c", "secret", "Ann");
        auth.signInWithCredential(EmailAuthProvider.getCredential("a@b.c", "secret"));
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.skip_tv).performClick();
        assertWentHome(login);
        assertEquals("a@b.c", auth.getCurrentUser().getEmail());
    }

    @Test
    public void failedGuestSignInShowsToastAndStays() {
        // Offline mode makes the guest sign-in fail, so the screen must show a toast and stay open
        // without starting anything.
        FirebaseAuth.setOfflineForTests(true);
        ActivityLogin login = open();
        login.findViewById(R.id.skip_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRunsSignInFlowThenOpensHome() {
        installPlayServices();
        ActivityLogin login = open();
        login.findViewById(R.id.btn_login).performClick();
        Intent flow = shadowOf(login).getNextStartedActivity();
        assertEquals(KickoffActivity.class.getName(), flow.getComponent().getClassName());

        // Runs the flow activity from the very intent that login started, then fills its email and
        // password fields and submits them.
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, flow).setup().get();
        ((TextView) kickoff.findViewById(android.R.id.text1)).setText("new@b.c");
        ((TextView) kickoff.findViewById(android.R.id.text2)).setText("secret");
        kickoff.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(kickoff).getResultCode());
        // Hands the flow's own result intent back, as the system would on return, which triggers
        // the move to home.
        shadowOf(login).receiveResult(flow, Activity.RESULT_OK, shadowOf(kickoff).getResultIntent());
        assertWentHome(login);
        assertEquals("new@b.c", auth.getCurrentUser().getEmail());
    }

    @Test
    public void failedSignInFlowShowsSnackbar() {
        installPlayServices();
        // Each case pairs the returned data with the snackbar text it must produce: null data
        // gives the cancelled message, error code 1 the no-internet message and code 4 the generic
        // one.
        Object[][] cases = {
                {null, "Sign in cancelled"},
                {IdpResponse.from(new FirebaseUiException(1)).toIntent(), "No internet connection"},
                {IdpResponse.from(new FirebaseUiException(4)).toIntent(), "An unknown error occurred"}};
        for (Object[] c : cases) {
            // A fresh activity for each case, so a snackbar left by an earlier case cannot satisfy
            // a later assertion.
            ActivityLogin login = open();
            login.findViewById(R.id.btn_login).performClick();
            Intent flow = shadowOf(login).getNextStartedActivity();
            shadowOf(login).receiveResult(flow, Activity.RESULT_CANCELED, (Intent) c[0]);
            ShadowLooper.idleMainLooper();
            TextView snackbar = login.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(c[1], snackbar.getText().toString());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void withoutPlayServicesShowsErrorDialog() {
        ActivityLogin login = open();
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
