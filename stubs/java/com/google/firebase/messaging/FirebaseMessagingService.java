// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: runs here without Google Play
// services. A plain Android Service that receives nothing by itself: the host side delivers a
// push by calling onMessageReceived on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message received; override to handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
