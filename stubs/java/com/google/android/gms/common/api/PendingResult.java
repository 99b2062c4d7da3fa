package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: the outcome of a service call. The
 * stand-in calls complete at once, so await never blocks.
 */
public interface PendingResult<R> {

    /** Returns the result, waiting for it if needed. */
    R await();
}
