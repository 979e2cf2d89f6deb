// Stand-in for the Facebook Audience Network SDK's InterstitialAd (outside code, not served): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private long loadedAt;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    // A non-empty placement id loads; an empty one fails through onError.
    public void loadAd() {
        Log.d("AudienceNetwork", "interstitial loadAd " + placementId);
        main.post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            loadedAt = SystemClock.elapsedRealtime();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    // A loaded ad expires an hour after it loaded.
    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt > 60 * 60 * 1000L;
    }

    public void show() {
        Log.d("AudienceNetwork", "interstitial show " + placementId);
        loaded = false;
        main.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
    }
}
