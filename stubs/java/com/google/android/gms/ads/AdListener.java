package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: a class whose no-op callbacks callers
 * override to hear whether an ad loaded.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. Does nothing unless overridden. */
    public void onAdLoaded() {
    }

    /** Called when an ad could not be loaded, with one of the AdRequest error codes. Does nothing unless overridden. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
