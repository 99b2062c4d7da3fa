package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the result codes of a services check.
 */
public final class ConnectionResult {

    /** Google Play services are available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
