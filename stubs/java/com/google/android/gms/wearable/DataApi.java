package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' wearable DataApi: the shared data layer. Items are kept in
 * memory by path; a later put on the same path replaces the item.
 */
public class DataApi {

    private static final Map<String, PutDataRequest> ITEMS = new LinkedHashMap<String, PutDataRequest>();

    DataApi() {
    }

    /**
     * Keeps the item under its path. The client must be connected with Wearable.API.
     * The result is the item as kept.
     */
    public PendingResult<PutDataRequest> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.hasConnectedApi(Wearable.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + Wearable.API);
        }
        synchronized (ITEMS) {
            ITEMS.put(request.getPath(), request);
        }
        final PutDataRequest kept = request;
        return new PendingResult<PutDataRequest>() {
            @Override
            public PutDataRequest await() {
                return kept;
            }
        };
    }

    /**
     * Test access: the items put so far, by path (the live store; a test may clear it).
     */
    public static Map<String, PutDataRequest> getPutItems() {
        return ITEMS;
    }
}
