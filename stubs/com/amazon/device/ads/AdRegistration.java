// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {
    static String appKey = "";

    public static void setAppKey(String key) {
        Log.d("AmazonAds", "setAppKey " + key);
        appKey = key;
    }
}
