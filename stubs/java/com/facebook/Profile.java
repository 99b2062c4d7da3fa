package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the logged-in user's public profile, plus the current
 * profile of this process (kept in memory only). Changing the current profile notifies started
 * ProfileTrackers.
 */
public class Profile {

    private static Profile currentProfile;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Makes the profile current (null: logged out) and tells started trackers if it changed. */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            ProfileTracker.notifyChanged(oldProfile, profile);
        }
    }
}
