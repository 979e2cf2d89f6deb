// Stand-in for the Vungle SDK's Vungle (outside code, not served): only the members this app calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<String>();
    private static boolean initialized;

    // A non-empty app id initializes; an empty one fails.
    public static void init(final String appId, Context context, final InitCallback callback) {
        Log.d("Vungle", "init " + appId);
        main.post(() -> {
            initialized = !TextUtils.isEmpty(appId);
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onError(new IllegalArgumentException("empty app id"));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // A non-empty placement id loads; an empty one fails.
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        Log.d("Vungle", "loadAd " + placementId);
        main.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                callback.onError(placementId, new IllegalArgumentException("empty placement id"));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * The config is ignored and the ad ends at once as completed with no click, unlike the Vungle
     * SDK, which shows the ad first.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        Log.d("Vungle", "playAd " + placementId);
        loaded.remove(placementId);
        main.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }
}
