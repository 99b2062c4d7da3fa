package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient: a client for the APIs it was built with.
 * There is no remote service here, so connect() completes at once.
 */
public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /** Connects the client; here this is immediate. */
    public void connect() {
        connected = true;
    }

    /** Disconnects the client. */
    public void disconnect() {
        connected = false;
    }

    /** True once connect() was called and the client was built with the given API. */
    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    /** Collects the APIs a client is built with. */
    public static class Builder {

        private final List<Api> apis = new ArrayList<Api>();

        /** The context would bind the client to Play services; none are bound here. */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<Api>(apis));
        }
    }
}
