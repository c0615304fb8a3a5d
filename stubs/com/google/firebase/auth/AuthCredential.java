// Stand-in for Firebase Auth's AuthCredential: a plain in-memory stand-in for running the app under
// Robolectric. Only email/password credentials exist here (made by EmailAuthProvider).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AuthCredential implements Parcelable {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @NonNull
    public String getProvider() {
        // Always the email provider, since only email/password credentials exist in this stub; the
        // real AuthCredential is abstract, with a subclass per provider.
        return EmailAuthProvider.PROVIDER_ID;
    }

    @NonNull
    public String getSignInMethod() {
        return EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
    }

    public static final Creator<AuthCredential> CREATOR = new Creator<AuthCredential>() {
        @Override
        public AuthCredential createFromParcel(Parcel in) {
            return new AuthCredential(in.readString(), in.readString());
        }

        @Override
        public AuthCredential[] newArray(int size) {
            return new AuthCredential[size];
        }
    };
}
