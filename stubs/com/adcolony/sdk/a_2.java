// Stand-in for the AdColony SDK's AdColony facade under its shipped short name a_2 (outside code, not served): only the members this app calls.
// The SDK cannot know a zone's kind here: a reward listener set just before a request or a show marks that ad as rewarded.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class a_2 {
    private static f_2 options;
    private static m rewardListener;
    private static boolean rewardArmed;

    // Configure.
    public static boolean a(Context context, f_2 appOptions, String appId, String... zoneIds) {
        Log.d("AdColony", "configure appId=" + appId + " zones=" + Arrays.toString(zoneIds) + " options=" + appOptions);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        options = appOptions;
        return true;
    }

    // Current app options, null before configure.
    public static f_2 b() {
        return options;
    }

    // Set app options.
    public static void a(f_2 appOptions) {
        Log.d("AdColony", "setAppOptions " + appOptions);
        options = appOptions;
    }

    public static String d() {
        return "stand-in";
    }

    // Set reward listener.
    public static synchronized void a(m listener) {
        rewardListener = listener;
        rewardArmed = true;
    }

    // Remove reward listener.
    public static synchronized void c() {
        rewardListener = null;
        rewardArmed = false;
    }

    // Takes the reward listener for one ad if it was set since the last request or show.
    static synchronized m takeReward(boolean rewarded) {
        boolean armed = rewardArmed;
        rewardArmed = false;
        return rewarded || armed ? rewardListener : null;
    }

    // Request interstitial.
    public static void a(final String zoneId, final k listener) {
        Log.d("AdColony", "requestInterstitial zone=" + zoneId);
        final boolean rewarded = takeReward(false) != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onRequestNotFilled(new o(zoneId));
                } else {
                    listener.onRequestFilled(new j(zoneId, listener, rewarded));
                }
            }
        });
    }
}
