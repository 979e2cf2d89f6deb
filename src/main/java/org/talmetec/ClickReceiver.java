/*
 * Handles taps on the notification built by NotificationHelper: it logs a click event and opens
 * AppConfig.notificationActivity, passing the last push type.
 */
package org.talmetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // lastPushType lives only in memory, so after a process restart it is "" and the event
        // becomes "push__click".
        AnalyticsLogger.logEvent("push_" + NotificationHelper.lastPushType + "_click");
        Intent launch = new Intent(context, AppConfig.notificationActivity);
        Bundle bundle = new Bundle();
        bundle.putString("type", NotificationHelper.lastPushType);
        launch.putExtra("data", bundle);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
