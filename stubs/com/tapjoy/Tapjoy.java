// Stand-in for the Tapjoy SDK's Tapjoy (outside code, not served): only the members this app calls.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    public static void setUserConsent(String consent) {
        Log.d("Tapjoy", "setUserConsent " + consent);
    }

    // A non-empty SDK key connects; an empty one fails.
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        Log.d("Tapjoy", "connect " + sdkKey + " " + flags);
        // Nothing goes over the network, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(sdkKey)) {
                listener.onConnectFailure();
            } else {
                listener.onConnectSuccess();
            }
        });
    }
}
