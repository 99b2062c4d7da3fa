package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable MessageEvent: a message from a paired device,
 * a path and a byte payload.
 */
public class MessageEvent {

    private final String path;
    private final byte[] data;

    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
