// Stand-in for the Google Mobile Ads SDK's rewarded.RewardedAd (outside code, not served): only the members this app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // A non-empty unit id loads; an empty one fails with code 3 (no fill).
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        Log.d("GoogleMobileAds", "rewarded loadAd " + adUnitId);
        main.post(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(3);
            }
        });
    }

    // Showing an ad that has not loaded (or was shown already) fails with code 1.
    public void show(Activity activity, final RewardedAdCallback callback) {
        Log.d("GoogleMobileAds", "rewarded show " + adUnitId);
        final boolean ready = loaded;
        loaded = false;
        main.post(() -> {
            if (!ready) {
                callback.onRewardedAdFailedToShow(1);
                return;
            }
            callback.onRewardedAdOpened();
            // Rewards at once with an empty item; the SDK waits for the user to earn it.
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
