// Stand-in for the FairBid SDK's start entry point under its shipped short name a_2 (outside code, not served): only the member this app calls.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class a_2 {
    public static void a(String appId, Activity activity) {
        Log.d("FairBid", "start appId=" + appId + " activity=" + activity);
    }
}
