// Stand-in for the Unity Ads 3.x SDK's UnityAds (outside code, not served): only the members this app calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class UnityAds {
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean ready;

    // Every non-empty placement turns ready once a non-empty game id has initialized.
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        Log.d("UnityAds", "initialize " + gameId);
        listener = unityAdsListener;
        initialized = true;
        main.post(() -> {
            // Never calls onUnityAdsReady, which Unity Ads 3.x sends when a placement becomes
            // ready.
            ready = !TextUtils.isEmpty(gameId);
            if (!ready) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "empty game id");
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return ready && !TextUtils.isEmpty(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        Log.d("UnityAds", "show " + placementId);
        main.post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
