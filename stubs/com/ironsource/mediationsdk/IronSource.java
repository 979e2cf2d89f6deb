// Stand-in for the ironSource SDK's IronSource facade (outside code, not served): only the members this app calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.Set;
import java.util.Collections;
import java.util.HashSet;

/**
 * Imitates ironSource's demand-only facade with no network at all. Loads are answered on the main
 * thread from the placement id alone. Readiness lives in two static sets that a load fills and a
 * show empties. Init, consent, user id, mediation type, resume and banner calls only log.
 */
public class IronSource {
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> readyRewarded = Collections.synchronizedSet(new HashSet<String>());
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;

    // Ad units handed to init.
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.d("IronSource", "initISDemandOnly appKey=" + appKey + " adUnits=" + Arrays.toString(adUnits));
    }

    public static void setUserId(String userId) {
        Log.d("IronSource", "setUserId " + userId);
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "onResume " + activity);
    }

    public static void setMediationType(String mediationType) {
        Log.d("IronSource", "setMediationType " + mediationType);
    }

    // The FairBid adapter probes for this name by reflection before passing consent on.
    public static void setConsent(boolean consent) {
        Log.d("IronSource", "setConsent " + consent);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        Log.d("IronSource", "loadBanner " + banner);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(final String placement) {
        Log.d("IronSource", "loadISDemandOnlyInterstitial " + placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Marks the placement ready even when no listener is set, so a later ready check
                // still finds it.
                if (!TextUtils.isEmpty(placement)) {
                    readyInterstitials.add(placement);
                }
                if (interstitialListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placement)) {
                    interstitialListener.onInterstitialAdLoadFailed(placement, new IronSourceError(509, "empty placement id"));
                } else {
                    interstitialListener.onInterstitialAdReady(placement);
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String placement) {
        return readyInterstitials.contains(placement);
    }

    public static void showISDemandOnlyInterstitial(final String placement) {
        Log.d("IronSource", "showISDemandOnlyInterstitial " + placement);
        // Readiness is taken before posting, so a second show right after the first fails even if
        // the first one's callbacks have not run yet.
        final boolean ready = readyInterstitials.remove(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                if (!ready) {
                    interstitialListener.onInterstitialAdShowFailed(placement, new IronSourceError(509, "no ad ready"));
                    return;
                }
                interstitialListener.onInterstitialAdOpened(placement);
                interstitialListener.onInterstitialAdClosed(placement);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(final String placement) {
        Log.d("IronSource", "loadISDemandOnlyRewardedVideo " + placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(placement)) {
                    readyRewarded.add(placement);
                }
                if (rewardedListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placement)) {
                    rewardedListener.onRewardedVideoAdLoadFailed(placement, new IronSourceError(509, "empty placement id"));
                } else {
                    rewardedListener.onRewardedVideoAdLoadSuccess(placement);
                }
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String placement) {
        return readyRewarded.contains(placement);
    }

    public static void showISDemandOnlyRewardedVideo(final String placement) {
        Log.d("IronSource", "showISDemandOnlyRewardedVideo " + placement);
        final boolean ready = readyRewarded.remove(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener == null) {
                    return;
                }
                if (!ready) {
                    rewardedListener.onRewardedVideoAdShowFailed(placement, new IronSourceError(509, "no ad ready"));
                    return;
                }
                rewardedListener.onRewardedVideoAdOpened(placement);
                rewardedListener.onRewardedVideoAdRewarded(placement);
                rewardedListener.onRewardedVideoAdClosed(placement);
            }
        });
    }
}
