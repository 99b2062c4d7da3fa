package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability: here the services always count as
 * available, so the check reports ConnectionResult.SUCCESS.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error code here has a fix the user could apply, so this is false for every code. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** A plain dialog telling the user that Google Play services are unavailable. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Usługi Google Play są niedostępne (kod " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
