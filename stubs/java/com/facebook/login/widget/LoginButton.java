package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton: a button inflatable from a layout. There is no
 * Facebook here, so a tap logs in at once: it makes a new AccessToken (a fresh random token and
 * a user id) and a Profile current, which notifies started trackers, and then reports
 * onSuccess to the registered callback.
 */
public class LoginButton extends Button {

    private static final String DEFAULT_TEXT = "Zaloguj przez Facebooka";
    private static final String PROFILE_NAME = "Jan Kowalski";

    private final SecureRandom random = new SecureRandom();
    private final List<String> readPermissions = new ArrayList<String>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText(DEFAULT_TEXT);
        }
    }

    /** Keeps the permissions a login asks for. */
    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    /**
     * Registers the login callback. The manager is where a real login's screen result comes
     * back; the stand-in login finishes on the tap, so only the callback is kept.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        logIn();
        return true;
    }

    private void logIn() {
        String token = new BigInteger(160, random).toString(36);
        String userId = String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(PROFILE_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
