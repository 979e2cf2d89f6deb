// Stand-in for the StartApp SDK's StartAppSDK (outside code, not served): only the members this app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    static String appId = "";

    public static void init(Context context, String id, boolean returnAds) {
        Log.d("StartApp", "init " + id);
        appId = id;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.d("StartApp", "setUserConsent " + consentType + " " + enabled);
    }
}
