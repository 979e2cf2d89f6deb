/*
 * Loads and shows one AdMob rewarded ad at a time and relays its events to the game script. loadAd
 * creates a new RewardedAd, and the loading flag blocks overlapping requests. A successful load
 * sets rewardReady. showOrReload clears rewardReady and shows the ad on the UI thread, or reports
 * failure and loads again. Closing the ad or failing to show it starts the next load, so after
 * init each finished show begins preparing another ad.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardAd {

    /**
     * Replaced on every loadAd that gets past the guard, so showAd shows whichever ad was created
     * last.
     */
    static  RewardedAd rewardedAd;
    static RewardedAdLoadCallback loadCallback;
    static RewardedAdCallback rewardCallback;
    /**
     * Only a successful load sets this, and showOrReload clears it before showing, so showOrReload
     * shows each loaded ad at most once.
     */
    static Boolean rewardReady = false;

    /**
     * True from loadAd until one of the two load callbacks runs; while it is set, loadAd returns
     * at once.
     */
    static Boolean loading = false;

    static void init(){
        loadAd();
    }

    static void loadAd(){
        // Without this guard a second call would replace rewardedAd while the first request is
        // still loading.
        if(loading){
            return;
        }
        loading = true;
        rewardedAd = new RewardedAd(AppUtil.activity,
                AdIds.admobSpSlot);

        // Create an ad request to load the video.
        loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardReady = true;
                loading = false;
                Log.d("观看Adx视频", "加载成功");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // rewardReady is not set on failure, so the next showOrReload takes the fail
                // branch and retries the load.
                loading = false;
                Log.d("观看Adx视频", "加载失败");
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);

    }

    static void showAd(){
        // A fresh callback is made for each show; open, reward and close are posted to the GL
        // thread before they reach the script.
        rewardCallback = new RewardedAdCallback() {
            public void onRewardedAdOpened() {

                Log.d("观看Adx视频", "视频开始");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoShow, "AdmobX");
                        AppUtil.activity.sendJS("AdCtr.vedioShow()");
                    }
                });


            }

            public void onRewardedAdClosed() {
                Log.d("观看Adx视频", "视频关闭");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.VedioClose()");
                    }
                });

                // The next load starts as soon as this ad closes, so a later showOrReload can find
                // rewardReady set.
                loadAd();
            }

            public void onUserEarnedReward(RewardItem reward) {
                // User earned reward.
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoComplete, "AdmobX");
                        AppUtil.activity.sendJS("AdCtr.videoSuc()");
                    }
                });
                Log.d("观看Adx视频", "视频结束");
            }

            public void onRewardedAdFailedToShow(int errorCode) {

                AppUtil.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.viedioFail()");
                        loadAd();
                    }
                });


                // Ad failed to display.
                Log.d("观看Adx视频", "显示失败");
            }
        };

        rewardedAd.show(AppUtil.activity, rewardCallback);

    }

    static void showOrReload(){

        // Example: after a load succeeds, the first call shows the ad, and a second call before
        // the next load finishes reports viedioFail and requests a load, which the loading guard
        // may skip.
        if(rewardReady){
            rewardReady = false;
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }else{
            Log.d("观看Adx视频", "重新加载");
            AppUtil.activity.sendJS("AdCtr.viedioFail()");
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });

        }
    }




}
