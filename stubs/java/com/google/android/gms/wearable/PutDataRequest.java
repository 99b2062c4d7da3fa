package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' PutDataRequest: one data item (a path and its DataMap)
 * to be put into the data layer.
 */
public class PutDataRequest {

    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public String getPath() {
        return path;
    }

    /** Test access: the item's content. */
    public DataMap getDataMap() {
        return dataMap;
    }
}
