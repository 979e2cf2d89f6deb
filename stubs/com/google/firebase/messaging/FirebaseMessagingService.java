// Stand-in for Firebase's FirebaseMessagingService (outside code, not served): a Service with the callbacks this app overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Gets no pushes from Firebase; each callback only logs, where the real service's defaults do
 * nothing.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d("FirebaseMessaging", "onMessageReceived " + message);
    }

    public void onDeletedMessages() {
        Log.d("FirebaseMessaging", "onDeletedMessages");
    }

    public void onMessageSent(String msgId) {
        Log.d("FirebaseMessaging", "onMessageSent " + msgId);
    }

    public void onSendError(String msgId, Exception exception) {
        Log.d("FirebaseMessaging", "onSendError " + msgId + " " + exception);
    }
}
