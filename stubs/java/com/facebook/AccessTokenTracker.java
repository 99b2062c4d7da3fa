package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's AccessTokenTracker: hears changes of the current AccessToken
 * between startTracking and stopTracking. Creating one does not start it.
 */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> STARTED = new CopyOnWriteArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    public void stopTracking() {
        STARTED.remove(this);
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : STARTED) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
