/*
 * Checks that the account screen shows the signed-in user's display name and email, by signing an
 * account in before the activity is created.
 */
package com.welneren.welneren.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.welneren.welneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyAccountTest {

    @Test
    public void showsSignedInUser() throws Exception {
        FirebaseAuth.resetForTests();
        FirebaseAuth.addAccountForTests("ann@b.c", "secret", "Ann");
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("ann@b.c", "secret"));
        // Lets the sign-in task finish on the main looper, so a user is current when the activity
        // is created and reads it.
        ShadowLooper.idleMainLooper();
        ActivityMyAccount activity = Robolectric.buildActivity(ActivityMyAccount.class).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.my_account_name_tv)).getText().toString());
        assertEquals("ann@b.c", ((TextView) activity.findViewById(R.id.my_account_email_tv)).getText().toString());
    }
}
