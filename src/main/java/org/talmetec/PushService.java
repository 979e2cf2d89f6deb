/*
 * Receives Firebase Cloud Messaging callbacks and records each one as an analytics event after
 * calling the superclass; received messages are only logged, not displayed.
 */
package org.talmetec;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PushService extends FirebaseMessagingService {
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        AnalyticsLogger.logEvent("firebase_noti_send");
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        Map<String, Object> params = new HashMap<>();
        // getMessage may be null, in which case toBundle drops the "err" entry and the event
        // carries no parameters.
        params.put("err", e.getMessage());
        AnalyticsLogger.logEventWithParams("firebase_noti_send_err", params);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        AnalyticsLogger.logEvent("firebase_noti_deleted");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AnalyticsLogger.logEvent("firebase_noti_received");
    }
}
