// Stand-in for the FairBid SDK's Logger (outside code, not served): writes to android.util.Log under the tag FairBid.
package com.fyber.fairbid.internal;

import android.util.Log;

public final class Logger {
    private static final String TAG = "FairBid";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void automation(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
