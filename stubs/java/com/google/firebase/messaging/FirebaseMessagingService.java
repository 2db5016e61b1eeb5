// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud
// Messaging). The served Firebase is AndroidX-based and does not link beside support library 28.
// A plain Service whose onMessageReceived subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
