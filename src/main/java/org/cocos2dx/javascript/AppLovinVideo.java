/*
 * Uses an AppLovin incentivized interstitial as the game's rewarded video. loadAd creates a new
 * instance and preloads it. showAd plays the ad when it is ready; otherwise it recreates the
 * instance and reports failure. Display, full playback and hide are relayed to the script on the
 * GL thread, and hiding preloads the next ad on the same instance.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

class AppLovinVideo {
    /**
     * Replaced by each loadAd, so a load started from showAd's fail path discards the instance
     * that was not ready.
     */
    static AppLovinIncentivizedInterstitial incentivizedAd;

    static void init(){
        loadAd();

    }

    static void loadAd(){
        incentivizedAd = AppLovinIncentivizedInterstitial.create(AppUtil.activity);

        incentivizedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.d("观看AppLovin视频", "加载成功");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.d("观看AppLovin视频", "加载失败");
            }
        });

    }

    static void showAd(){
        // init must have run first, because incentivizedAd is only assigned in loadAd.
        if(!incentivizedAd.isAdReadyToDisplay()){
            loadAd();
            Log.d("观看AppLovin视频", "重新加载");
            AppUtil.activity.sendJS("AdCtr.viedioFail()");

            return;
        }

        // Nothing is passed in the second position, so the game's reward comes only from the
        // playback listener below.
        incentivizedAd.show(AppUtil.activity, null, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                Log.d("观看AppLovin视频", "视频开始");

            }

            // Reward is sent on playback end only when the video was fully watched.
            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                Log.d("观看AppLovin视频", "视频结束");
                // Example: a video skipped part way has fullyWatched false; it is only logged and
                // no videoSuc is sent, but adHidden still sends VedioClose.
                if (!fullyWatched) {
                    return;
                }
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoComplete, "AppLovin");
                        AppUtil.activity.sendJS("AdCtr.videoSuc()");
                    }
                });


            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.d("观看AppLovin视频", "视频展示");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoShow, "AppLovin");
                        AppUtil.activity.sendJS("AdCtr.vedioShow()");
                    }
                });

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // The next ad is preloaded on this same instance with no load listener, so its
                // result is not logged.
                incentivizedAd.preload(null);
                Log.d("观看AppLovin视频", "视频关闭");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.VedioClose()");
                    }
                });

            }
        });

    }

}
