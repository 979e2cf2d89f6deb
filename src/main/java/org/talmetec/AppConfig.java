/*
 * Holds process-wide static settings; appContext and notificationActivity must be assigned before
 * AnalyticsLogger, Prefs, NotificationHelper or ClickReceiver use them.
 */
package org.talmetec;

import android.content.Context;

public class AppConfig {
    public static Context appContext;
    public static Class notificationActivity;

    public static final boolean DEBUG = false;
    public static final String SERVER_URL = "https://server.example";

    public static final String BUILD_TAG = "G_merge_car_200306";
    public static final String APP_KEY = "APP_KEY_PLACEHOLDER";
    public static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
}
