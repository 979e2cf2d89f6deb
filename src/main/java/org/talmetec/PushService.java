package org.talmetec;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PushService extends FirebaseMessagingService {
    @Override
    public void onMessageSent(String s) {
        // Each callback calls the superclass first, then records one analytics event.
        super.onMessageSent(s);
        AnalyticsLogger.logEvent2("firebase_noti_send");
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Map<String, Object> p = new HashMap<>();
        // The message may be null; the null value is then dropped when converted to a bundle.
        p.put("err", e.getMessage());
        AnalyticsLogger.logEventWithParams("firebase_noti_send_err", p);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        AnalyticsLogger.logEvent2("firebase_noti_deleted");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AnalyticsLogger.logEvent2("firebase_noti_received");
    }
}
