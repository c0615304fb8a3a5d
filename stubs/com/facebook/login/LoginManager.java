// Stand-in for the Facebook SDK's LoginManager: a plain stand-in for running the app under
// Robolectric (no Facebook login here); logging out does nothing.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing here, while the Facebook SDK clears the current access token and profile.
     */
    public void logOut() {
    }
}
