/*
 * Creates one Authenticator when the service starts and returns its binder from every bind, so
 * every AccountManager call reaches that same instance.
 */
package pl.calsator.portal.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service through which AccountManager reaches the portal Authenticator.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
