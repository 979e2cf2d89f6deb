// Stand-in for the Amazon Mobile Ads SDK's obfuscated aa (ad registration; outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import android.util.Log;

public class aa {
    static String appKey = "";

    // Registers the app key.
    public static void a(String key) {
        Log.d("AmazonAds", "setAppKey " + key);
        appKey = key;
    }
}
