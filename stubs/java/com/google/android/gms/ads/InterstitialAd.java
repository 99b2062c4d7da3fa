package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: a full-screen ad. No ad network is
 * reachable here, so loadAd ends with onAdFailedToLoad(ERROR_CODE_NO_FILL) posted on the main
 * looper, isLoaded() stays false and show() shows nothing.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    /** The context is where a real ad would be shown; nothing is shown here. */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests an ad; the listener set at the time the answer arrives hears that none loaded. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "No ad for unit " + adUnitId);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Always false: no ad ever loads here. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad if one has loaded; as none ever does, it only logs the attempt. */
    public void show() {
        Log.w(TAG, "The interstitial has not loaded; nothing shown.");
    }
}
