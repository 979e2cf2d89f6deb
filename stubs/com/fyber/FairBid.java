// Stand-in for the FairBid SDK's start entry point (outside code, not served): only the member this app calls.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class FairBid {
    public static void start(String appId, Activity activity) {
        // Only logs here; the real SDK starts.
        Log.d("FairBid", "start appId=" + appId + " activity=" + activity);
    }
}
