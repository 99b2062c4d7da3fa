package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's ProfileTracker: hears changes of the current Profile. It starts
 * tracking when created (its callers never call startTracking) and stops at stopTracking.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> STARTED = new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    public void stopTracking() {
        STARTED.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : STARTED) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
