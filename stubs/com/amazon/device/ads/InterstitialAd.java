// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd (an interstitial ad; outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    // Only an app key registered through AdRegistration.setAppKey fills.
    public void loadAd() {
        Log.d("AmazonAds", "loadAd " + AdRegistration.appKey);
        main.post(() -> {
            ready = !TextUtils.isEmpty(AdRegistration.appKey);
            if (ready) {
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, new AdError("no app key"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        Log.d("AmazonAds", "showAd");
        ready = false;
        main.post(() -> {
            listener.onAdExpanded(this);
            listener.onAdDismissed(this);
        });
    }
}
