package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: a login's token string and user id, plus the
 * current token of this process (kept in memory only). Changing the current token notifies
 * started AccessTokenTrackers.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Makes the token current (null: logged out) and tells started trackers if it changed. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
        }
    }
}
