// Stand-in for the Chartboost SDK's Chartboost (outside code, not served): only the members this app calls.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Context context, String appId, String appSignature) {
        Log.d("Chartboost", "startWithAppId " + appId);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Ignored here, so a shown location stays uncached until it is cached again, whereas
     * Chartboost with auto-caching on fetches the next ad itself.
     */
    public static void setAutoCacheAds(boolean autoCache) {
    }

    // A non-empty location caches; an empty one fails.
    public static void cacheInterstitial(final String location) {
        Log.d("Chartboost", "cacheInterstitial " + location);
        main.post(() -> {
            if (TextUtils.isEmpty(location)) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        Log.d("Chartboost", "cacheRewardedVideo " + location);
        main.post(() -> {
            if (TextUtils.isEmpty(location)) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showInterstitial(final String location) {
        Log.d("Chartboost", "showInterstitial " + location);
        interstitials.remove(location);
        main.post(() -> {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        });
    }

    public static void showRewardedVideo(final String location) {
        Log.d("Chartboost", "showRewardedVideo " + location);
        rewardedVideos.remove(location);
        main.post(() -> {
            delegate.didDisplayRewardedVideo(location);
            // Every video completes with a fixed reward of 1 here; Chartboost calls this only when
            // the user watches the video to the end.
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
