/*
 * Keeps one Facebook rewarded video, following the interstitial's pattern. init creates the ad,
 * attaches a listener and starts the first load. The listener relays click, impression, completion
 * and close to the game on the GL thread. Completion sends videoSuc and close sends VedioClose, so
 * the game gets both for a video watched to the end. The loading flag stops loadAd from stacking
 * requests, and closing schedules another load one second later.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookRewardedVideo {
    /**
     * Created once in init and reused for every load; stays null until init runs.
     */
    static RewardedVideoAd rewardedVideoAd;

    /**
     * Set by loadAd and cleared by onAdLoaded or onError; while it is true, loadAd neither
     * requests an ad nor records a load event.
     */
    static Boolean loading = false;

    static void init(){
        rewardedVideoAd = new RewardedVideoAd(AppUtil.activity,
                AdIds.facebookRewardedId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing the flag on error lets the next showAd, which finds no loaded ad, start
                // a new request at once.
                loading = false;
                Log.d("观看FaceBook视频", "加载失败");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;

                Log.d("观看FaceBook视频", "加载成功");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("观看FaceBook视频", "视频点击");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoClick, "FaceBook");
                        AppUtil.activity.sendJS("AdCtr.VedioClick()");
                    }
                });

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("观看FaceBook视频", "视频显示");

                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.vedioShow()");
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoShow, "FaceBook");
                    }
                });

            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                Log.d("观看FaceBook视频", "视频结束");
                // The reward goes to the game on completion, before the close callback, and does
                // not depend on how the video is then closed.
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoComplete, "FaceBook");
                        AppUtil.activity.sendJS("AdCtr.videoSuc()");
                    }
                });
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d("观看FaceBook视频","视频关闭" );
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.VedioClose()");
                    }
                });

                // Load the next video one second after this one was closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAd.loadAd();
                    }
                }, 1000);
            }
        });
        loadAd();
    }

    static void loadAd(){
        if(loading){
            return;
        }
        loading = true;
        rewardedVideoAd.loadAd();
        // The load event is recorded only when the guard lets a request through.
        AppUtil.activity.UmengOnEvent(UmengEvents.videoLoad, "FaceBook");
    }

    /**
     * Same order as the interstitial: null, then not loaded with reload, then invalidated with
     * reload.
     */
    static void showAd(){
        if(rewardedVideoAd == null) {
            Log.d("观看FaceBook视频","显示失败" );
            AppUtil.activity.sendJS("AdCtr.viedioFail()");
            return;
        }

        if (!rewardedVideoAd.isAdLoaded()) {

            Log.d("观看FaceBook视频", "重新加载");
            AppUtil.activity.sendJS("AdCtr.viedioFail()");

            loadAd();
            return;
        }
        if (rewardedVideoAd.isAdInvalidated()) {

            Log.d("观看FaceBook视频", "显示失败");
            AppUtil.activity.sendJS("AdCtr.viedioFail()");
            loadAd();
        } else {
            rewardedVideoAd.show();
        }
    }


}
