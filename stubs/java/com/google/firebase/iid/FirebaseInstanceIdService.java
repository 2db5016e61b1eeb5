// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID). The
// served Firebase is AndroidX-based and does not link beside support library 28. A plain Service
// whose onTokenRefresh subclasses override.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
