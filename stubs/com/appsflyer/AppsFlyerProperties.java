// Stand-in for the AppsFlyer SDK's AppsFlyerProperties (outside code, not served): only the members this app calls.
// The AppsFlyer SDK never runs here, so it knows no referrer.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
