package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest: the targeting data of one ad request,
 * made through AdRequest.Builder.
 */
public class AdRequest {

    /** Error code reported when no ad is available; the only outcome of a request here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    /** Builds an AdRequest; the location is optional. */
    public static class Builder {

        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
