package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager: receives the activity results of SDK screens
 * and passes them to registered callbacks. The stand-in login (LoginButton) completes on the tap
 * without starting any screen, so no activity result ever belongs to it.
 */
public interface CallbackManager {

    /** Returns whether the result belonged to an SDK screen and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates callback managers. */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No SDK screen is ever started here, so the result is not ours.
                    return false;
                }
            };
        }
    }
}
