package org.cocos2dx.javascript;

import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Holds at most one preloaded AppLovin interstitial in loadedAd; a failed load leaves it empty.
 */
class AppLovinInterstitial {
    /**
     * Holds at most one ad that has not been shown yet; it is null before the first successful
     * load and after each show.
     */
    static AppLovinAd loadedAd;

    static void init(){
        loadAd();
    }

    static void loadAd(){
        // The result comes back through this listener, so loadAd returns before loadedAd changes.
        AppLovinSdk.getInstance(AppUtil.activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // Only this callback sets loadedAd to an ad, so showAd stays on the fail path until
                // a load succeeds.
                loadedAd = appLovinAd;
                Log.d("观看AppLovin插屏", "加载成功");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // A failure leaves loadedAd unchanged, and it is usually null at this point, so
                // the next showAd reports intersFail and tries again.
                Log.d("观看AppLovin插屏", "加载失败");
            }
        });

    }

    static void showAd(){
        // Reports failure to the game when no ad is loaded, and starts a load for the next try.
        if(loadedAd == null){
            loadAd();
            // The retry is started before the game is told of the failure; the game gets no later
            // signal when that retry succeeds.
            AppUtil.activity.sendJS("AdCtr.intersFail()");
            return;
        }

        // A new dialog is created for each show, so the listeners below only hear events from this
        // one ad.
        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AppUtil.activity), AppUtil.activity);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                Log.d("观看AppLovin插屏", "插屏显示");
                // Script calls and analytics events are posted to the GL thread rather than run on
                // the SDK's callback thread.
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialShow, "AppLovin");
                        AppUtil.activity.sendJS("AdCtr.intersShow()");
                    }
                });


            }

            @Override
            public void adHidden(AppLovinAd ad) {
                Log.d("观看AppLovin插屏", "插屏关闭");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.IntersClose()");
                    }
                });
            }
        });
        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                Log.d("观看AppLovin插屏", "插屏点击");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialClick, "AppLovin");
                        AppUtil.activity.sendJS("AdCtr.IntersClick()");
                    }
                });

            }
        });
        // Playback start and end are only logged; unlike the rewarded wrappers, an interstitial
        // sends no completion to the game.
        interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                Log.d("观看AppLovin插屏", "开始播放");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                Log.d("观看AppLovin插屏", "播放结束");
            }
        });

        // An ad is shown once: loadedAd is cleared and the next one is loaded.
        interstitialAd.showAndRender(loadedAd);
        loadedAd = null;
        loadAd();
    }

}
