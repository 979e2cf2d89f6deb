// Stand-in for the Google Mobile Ads SDK's InterstitialAd (old API; outside code, not served): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // A non-empty unit id loads; an empty one fails with code 3 (no fill).
    public void loadAd(AdRequest request) {
        Log.d("GoogleMobileAds", "interstitial loadAd " + adUnitId);
        main.post(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike Google's SDK, this reports the ad closed right after it opens, with no user
     * dismissal.
     */
    public void show() {
        Log.d("GoogleMobileAds", "interstitial show " + adUnitId);
        loaded = false;
        main.post(() -> {
            listener.onAdOpened();
            listener.onAdImpression();
            listener.onAdClosed();
        });
    }
}
