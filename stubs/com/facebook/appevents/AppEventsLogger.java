// Stand-in for the Facebook SDK's AppEventsLogger (outside code, not served): only the members this app calls; logs each event.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only logs here; the real logger sends the event.
        Log.d("AppEventsLogger", eventName + " " + parameters);
    }
}
