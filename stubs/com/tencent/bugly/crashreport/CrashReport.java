// Stand-in for the Bugly SDK's CrashReport (outside code, not served): only the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    /**
     * Only logs; Bugly starts crash reporting here.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("Bugly", "initCrashReport appId=" + appId + " debug=" + isDebug);
    }
}
