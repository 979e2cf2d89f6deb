// Stand-in for the AdColony SDK's interstitial ad (outside code, not served).
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener, boolean rewarded) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    // Show: opened, then the reward for a rewarded ad, then closed.
    public void show() {
        Log.d("AdColony", "show zone=" + zoneId + " shown=" + shown);
        if (shown) {
            return;
        }
        shown = true;
        final AdColonyRewardListener reward = AdColony.takeReward(rewarded);
        final AdColonyInterstitial ad = this;
        // No full-screen ad opens here, unlike the SDK's show; only the callbacks run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                if (reward != null) {
                    reward.onReward(new AdColonyReward(true));
                }
                listener.onClosed(ad);
            }
        });
    }

    // An ad is used up once shown.
    public boolean isExpired() {
        return shown;
    }
}
