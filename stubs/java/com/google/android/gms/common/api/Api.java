package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: names one service API a GoogleApiClient can be built
 * with (for example Wearable.API).
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
