// Stand-in for the Google Mobile Ads SDK's internal rewarded-video factory zzmb (outside code, not served): only the member MediationManager reaches by reflection.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Hands out rewarded-video ads that never make a network request, unlike the real SDK, which
 * fetches them from Google's servers.
 */
class zzmb {
    private zzmb() {
    }

    RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new Video();
    }

    private static class Video implements RewardedVideoAd {
        private final Handler main = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        // A non-empty unit id loads; an empty one fails with code 3 (no fill).
        public void loadAd(final String adUnitId, AdRequest request) {
            Log.d("GoogleMobileAds", "rewarded video loadAd " + adUnitId);
            main.post(() -> {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(3);
                }
            });
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Runs opened, started, completed, rewarded and closed at once on the main thread, even
         * when nothing has loaded; the real ad plays a video first.
         */
        public void show() {
            Log.d("GoogleMobileAds", "rewarded video show");
            loaded = false;
            main.post(() -> {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            });
        }
    }
}
