// Stand-in for the Firebase messaging service, a push service that can't be had here: a plain
// Service whose onMessageReceived the app overrides; nothing delivers messages to it but a caller.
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
