/*
 * Static helpers for network status, stored preferences, account-based authentication and
 * location. The session token lives in a separate private "private_prefs" file, while user
 * settings and login flags live in the default preferences. prepareAuthToken finds an account
 * through getAccount and either starts the add-account flow or fetches a token into the session.
 * invalidateAuthToken later clears both the cached token and the stored session. Both account
 * methods depend on the R.string.auth_type account type.
 */
package pl.calsator.portal.tools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import pl.calsator.mobile.learning.app.R;

public class Tools {

    /**
     * A null active network means no connection, so this returns false instead of dereferencing
     * it. The Context overload below does the same check.
     */
    public static boolean isConnected(Activity activity){
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. Passing null removes
     * the key, so getSession then returns null.
     */
    public static Boolean setSession(Activity activity, String session) {
        SharedPreferences preferences = activity.getSharedPreferences("private_prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("session", session);
        return editor.commit();
    }

    public static String getSession(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("private_prefs", Activity.MODE_PRIVATE);
        String session = preferences.getString("session", null);
        // Only the presence of a session is logged, never the token itself.
        Log.d("TOKEN", session != null ? "session present" : "no session");
        return session;
    }

    public static Boolean showTraslation(Activity activity){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return mPreferences.getBoolean("translation_check", false);
    }

    public static Boolean nativeShow(Activity activity){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return mPreferences.getBoolean("change_words", true);
    }

    /**
     * Flips the same "change_words" flag that nativeShow reads, with the same default of true. For
     * example, when the flag is unset it reads true, stores false, and nativeShow then returns
     * false. The return value is the commit result, not the new flag value.
     */
    public static Boolean changeNative(Activity activity){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean checked = mPreferences.getBoolean("change_words", true);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("change_words", !checked);
        return mEditor.commit();
    }

    public static Boolean setFacebookLogin(Activity activity, Boolean login) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("facebook_login", login);
        return mEditor.commit();
    }

    /**
     * Reads false until setFacebookLogin has stored a value.
     */
    public static Boolean isFacebookLogin(Activity activity) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return mPreferences.getBoolean("facebook_login", false);
    }

    public static Boolean setPortalLogin(Activity activity, Boolean login) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("portal_login", login);
        return mEditor.commit();
    }

    /**
     * Reads false until setPortalLogin has stored a value, for example after prepareAuthToken
     * succeeds.
     */
    public static Boolean isPortalLogin(Activity activity) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return mPreferences.getBoolean("portal_login", false);
    }

    /**
     * With no account of the app's auth type, the add-account flow starts and the activity
     * finishes once it has added an account. Otherwise a token is fetched for the first account and
     * stored as the session.
     */
    public static void prepareAuthToken(final Activity activity) {
        final AccountManager accountManager = AccountManager.get(activity);
        final Account account = getAccount(activity);
        if (account == null) {
            // getResult() throws if the add-account flow was cancelled or failed, so the portal
            // flag is set only once an account was added.
            accountManager.addAccount(activity.getString(R.string.auth_type), "full", null, null, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        future.getResult();
                        Tools.setPortalLogin(activity, true);
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        } else {
            // notifyAuthFailure is true, so when the authenticator needs user input it posts a
            // notification instead of prompting here. With a null handler, the callback runs on
            // the main thread.
            accountManager.getAuthToken(account, "full", new Bundle(), true, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();
                        String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                        Tools.setSession(activity, authToken);
                        Tools.setPortalLogin(activity, true);
                        Log.i("AUTHTOKEN", "auth token received");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the token cannot be obtained, the calling activity is closed.
                        activity.finish();
                    }
                }
            }, null);
        }
    }

    /**
     * Returns null when no account of the app's type exists, which is the case prepareAuthToken
     * uses to choose the add-account flow. With several accounts, only the first one returned by
     * AccountManager is used.
     */
    public static Account getAccount(Activity activity) {
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType(activity.getString(R.string.auth_type));
        if (accounts.length == 0) {
            return null;
        }
        return accounts[0];
    }


    public static void invalidateAuthToken(final Activity activity, final Account account) {
        final AccountManager accountManager = AccountManager.get(activity);
        // This overload passes the activity so the authenticator can prompt the user if needed. No
        // callback is given, so the result is read from the future instead.
        final AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, "full", null, activity, null, null);
        // future.getResult() blocks until the token is available, so it is read on a new thread
        // rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = future.getResult();
                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // Invalidating removes the token from AccountManager's cache, so the next
                    // getAuthToken has to ask the authenticator again. The stored session is then
                    // cleared to match.
                    accountManager.invalidateAuthToken(account.type, authToken);
                    Tools.setSession(activity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null in three cases: the location service is missing, coarse-location permission is
     * not granted, or the network provider has no last fix. Only the network provider is
     * consulted.
     */
    public static Location getLastKnownLocation(Activity activity) {
        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }
}
