// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (outside code, not served): only the members this app calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    // null stands for the default zone, which always fills; an empty zone id never does.
    private final String zoneId;
    private AppLovinAd ad;
    // How much of each video the user watches before closing it; a test or the start may set it.
    private static double watchedPercent = 100;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        Log.d("AppLovinSdk", "incentivized preload " + zoneId);
        main.post(() -> {
            if (zoneId != null && zoneId.isEmpty()) {
                if (listener != null) {
                    listener.failedToReceiveAd(204);
                }
                return;
            }
            ad = new AppLovinAd() {
            };
            if (listener != null) {
                listener.adReceived(ad);
            }
        });
    }

    public static void setWatchedPercent(double percent) {
        watchedPercent = percent;
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * rewardListener is ignored, so no reward callback ever fires, unlike AppLovin, which reports
     * the reward result to it.
     */
    public void show(Context context, Object rewardListener, final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
        Log.d("AppLovinSdk", "incentivized show " + zoneId);
        final AppLovinAd shown = ad;
        ad = null;
        main.post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, watchedPercent, watchedPercent >= 100);
            displayListener.adHidden(shown);
        });
    }
}
