package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' WearableListenerService: a service that hears messages from
 * a paired wearable. No wearable connection exists here, so messages arrive only when
 * onMessageReceived is called directly (as a test does).
 */
public abstract class WearableListenerService extends Service {

    /** Called for each message from a paired device. Does nothing unless overridden. */
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** Nothing here binds to the service to deliver events, so no binder is offered. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
