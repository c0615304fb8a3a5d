// Stand-in for FirebaseUI's AuthUI (sign-in flow): a plain in-memory stand-in for running the app
// under Robolectric. The sign-in intent opens the stand-in screen KickoffActivity.
package com.firebase.ui.auth;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    @NonNull
    public static AuthUI getInstance() {
        return INSTANCE;
    }

    @NonNull
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider offered by the flow; the stand-in screen signs in email accounts only. */
    public static final class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        @NonNull
        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            @NonNull
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            @NonNull
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class FacebookBuilder {
            @NonNull
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private int theme;
        private int logo;
        private String tosUrl;
        private String privacyPolicyUrl;
        private boolean anonymousUpgrade;

        SignInIntentBuilder() {
        }

        @NonNull
        public SignInIntentBuilder setAvailableProviders(@NonNull List<IdpConfig> idpConfigs) {
            // Duplicate providers are kept here, while FirebaseUI throws IllegalArgumentException
            // when the same provider is set twice.
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        @NonNull
        public SignInIntentBuilder setTheme(@StyleRes int theme) {
            this.theme = theme;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setLogo(@DrawableRes int logo) {
            this.logo = logo;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(@NonNull String tosUrl, @NonNull String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        /** Smart Lock isn't part of the stand-in; the setting is accepted and ignored. */
        @NonNull
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        @NonNull
        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            anonymousUpgrade = true;
            return this;
        }

        @NonNull
        public Intent build() {
            // An empty provider list stays empty here, while FirebaseUI falls back to email
            // sign-in when no provider was set.
            String[] ids = new String[providers.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = providers.get(i).getProviderId();
            Application app = currentApplication();
            Intent intent = new Intent().setComponent(new ComponentName(
                    app != null ? app.getPackageName() : "", KickoffActivity.class.getName()));
            // Each setting travels as its own extra that KickoffActivity reads, not as the single
            // flow-parameters extra FirebaseUI passes.
            return intent.putExtra(KickoffActivity.EXTRA_PROVIDERS, ids)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme)
                    .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                    .putExtra(KickoffActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(KickoffActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl)
                    .putExtra(KickoffActivity.EXTRA_ANONYMOUS_UPGRADE, anonymousUpgrade);
        }
    }

    /** The running application (FirebaseUI takes it from FirebaseApp, which isn't here). */
    @Nullable
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
