package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A stand-in for Firebase messaging's service, because Firebase messaging is not served here for
 * the support library. A plain Service: whatever delivers pushes (here a test or the README's
 * example, in place of the messaging host) calls onNewToken and onMessageReceived on it.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
