// Stand-in for the ironSource SDK's IronSource facade under its shipped short name z (outside code, not served): only the members this app calls.
package com.ironsource.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.c.d.b_2;
import com.ironsource.c.g.i;
import com.ironsource.c.g.j;

import java.util.Arrays;
import java.util.Set;
import java.util.Collections;
import java.util.HashSet;

public class z {
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> readyRewarded = Collections.synchronizedSet(new HashSet<String>());
    private static i interstitialListener;
    private static j rewardedListener;

    // Ad units handed to init.
    public enum a_2 { REWARDED_VIDEO, INTERSTITIAL }

    public static void b(Activity activity, String appKey, a_2... adUnits) {
        Log.d("IronSource", "init appKey=" + appKey + " adUnits=" + Arrays.toString(adUnits));
    }

    public static void a(String userId) {
        Log.d("IronSource", "setUserId " + userId);
    }

    public static void a(Activity activity) {
        Log.d("IronSource", "onResume " + activity);
    }

    public static void e(String mediationType) {
        Log.d("IronSource", "setMediationType " + mediationType);
    }

    public static void b(boolean consent) {
        Log.d("IronSource", "setConsent " + consent);
    }

    // The FairBid adapter probes for this name by reflection before passing consent on.
    public static void setConsent(boolean consent) {
        b(consent);
    }

    public static void a(i listener) {
        interstitialListener = listener;
    }

    public static void a(j listener) {
        rewardedListener = listener;
    }

    // Load interstitial.
    public static void o(final String placement) {
        Log.d("IronSource", "loadInterstitial " + placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(placement)) {
                    readyInterstitials.add(placement);
                }
                if (interstitialListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placement)) {
                    interstitialListener.onInterstitialAdLoadFailed(placement, new b_2(509, "empty placement id"));
                } else {
                    interstitialListener.onInterstitialAdReady(placement);
                }
            }
        });
    }

    // Is interstitial ready.
    public static boolean q(String placement) {
        return readyInterstitials.contains(placement);
    }

    // Show interstitial.
    public static void p(final String placement) {
        Log.d("IronSource", "showInterstitial " + placement);
        final boolean ready = readyInterstitials.remove(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                if (!ready) {
                    interstitialListener.onInterstitialAdShowFailed(placement, new b_2(509, "no ad ready"));
                    return;
                }
                interstitialListener.onInterstitialAdOpened(placement);
                interstitialListener.onInterstitialAdClosed(placement);
            }
        });
    }

    // Load rewarded video.
    public static void j(final String placement) {
        Log.d("IronSource", "loadRewardedVideo " + placement);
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
                    rewardedListener.onRewardedVideoAdLoadFailed(placement, new b_2(509, "empty placement id"));
                } else {
                    rewardedListener.onRewardedVideoAdLoadSuccess(placement);
                }
            }
        });
    }

    // Is rewarded video ready.
    public static boolean l(String placement) {
        return readyRewarded.contains(placement);
    }

    // Show rewarded video.
    public static void k(final String placement) {
        Log.d("IronSource", "showRewardedVideo " + placement);
        final boolean ready = readyRewarded.remove(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener == null) {
                    return;
                }
                if (!ready) {
                    rewardedListener.onRewardedVideoAdShowFailed(placement, new b_2(509, "no ad ready"));
                    return;
                }
                rewardedListener.onRewardedVideoAdOpened(placement);
                rewardedListener.onRewardedVideoAdRewarded(placement);
                rewardedListener.onRewardedVideoAdClosed(placement);
            }
        });
    }
}
