package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * Stand-in for the Facebook SDK's LoginManager: here only logging out, which clears the current
 * token and profile (started trackers hear the change).
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
