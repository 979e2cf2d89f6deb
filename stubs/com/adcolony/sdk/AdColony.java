// Stand-in for the AdColony SDK's AdColony facade (outside code, not served): only the members this app calls.
// The SDK cannot know a zone's kind here: a reward listener set just before a request or a show marks that ad as rewarded.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    private static AdColonyAppOptions options;
    private static AdColonyRewardListener rewardListener;
    private static boolean rewardArmed;

    public static boolean configure(Context context, AdColonyAppOptions appOptions, String appId, String... zoneIds) {
        Log.d("AdColony", "configure appId=" + appId + " zones=" + Arrays.toString(zoneIds) + " options=" + appOptions);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        options = appOptions;
        return true;
    }

    // Null before configure.
    public static AdColonyAppOptions getAppOptions() {
        return options;
    }

    public static void setAppOptions(AdColonyAppOptions appOptions) {
        Log.d("AdColony", "setAppOptions " + appOptions);
        options = appOptions;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static synchronized void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        rewardArmed = true;
    }

    public static synchronized void removeRewardListener() {
        rewardListener = null;
        rewardArmed = false;
    }

    // Takes the reward listener for one ad if it was set since the last request or show.
    static synchronized AdColonyRewardListener takeReward(boolean rewarded) {
        boolean armed = rewardArmed;
        rewardArmed = false;
        return rewarded || armed ? rewardListener : null;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        Log.d("AdColony", "requestInterstitial zone=" + zoneId);
        final boolean rewarded = takeReward(false) != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty zone fills at once here; the real SDK loads over the network and
                // may not fill.
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener, rewarded));
                }
            }
        });
    }
}
