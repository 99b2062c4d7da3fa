package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' PutDataMapRequest: a DataMap being filled for one path,
 * turned into a PutDataRequest for DataApi.putDataItem.
 */
public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** A request holding a copy of the map as it is now. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.copy());
    }
}
