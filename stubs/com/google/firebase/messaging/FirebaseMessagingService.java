// Stand-in for Firebase Messaging's FirebaseMessagingService: no message arrives from a server; a test delivers a
// RemoteMessage by calling onMessageReceived on the service it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
