/*
 * Keeps one Facebook Audience Network interstitial. init creates it, attaches a listener and
 * starts the first load. The listener sends impression, click and dismiss to the game, while load
 * results are only logged. So the game learns of a failed load only when it next asks to show.
 * showAd checks three cases in order: not created, not loaded, invalidated. Each case sends
 * intersFail, and the last two also start a new load.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitial {
    /**
     * Created once in init and reused for every load and show; it stays null until init runs,
     * which showAd checks.
     */
    static InterstitialAd interstitialAd;

    static void init(){
        interstitialAd = new InterstitialAd(AppUtil.activity,
                AdIds.facebookInterstitialId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("观看Inter", "onInterstitialDisplayed()");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.IntersClose()");
                    }
                });
                Log.d("观看Inter","onInterstitialDismissed()" );
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("观看FaceBook插屏", "加载失败");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("观看FaceBook插屏", "加载成功");
            }

            @Override
            public void onAdClicked(Ad ad) {
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialClick, "FaceBook");
                        AppUtil.activity.sendJS("AdCtr.IntersClick()");
                    }
                });

                Log.d("观看FaceBook插屏", "插屏点击");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The show event is tied to impression logging; onInterstitialDisplayed above is
                // only logged.
                Log.d("观看FaceBook插屏", "插屏显示");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.intersShow()");
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialShow, "FaceBook");
                    }
                });

            }
        });

        loadAd();
    }

    /**
     * There is no in-progress guard, so each call sends a new request and records another load
     * event.
     */
    static void loadAd(){
        interstitialAd.loadAd();
        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialLoad, "FaceBook");
    }

    /**
     * A call before init only reports the failure and loads nothing, because there is no ad to
     * load into yet.
     */
    static void showAd(){
        if(interstitialAd == null) {
            AppUtil.activity.sendJS("AdCtr.intersFail()");
            Log.d("观看FaceBook插屏","显示失败" );
            return;
        }

        if (!interstitialAd.isAdLoaded()) {

            AppUtil.activity.sendJS("AdCtr.intersFail()");
            Log.d("观看FaceBook插屏", "重新加载");

            loadAd();
            return;
        }
        // An invalidated ad is reported as a failure and reloaded.
        if (interstitialAd.isAdInvalidated()) {

            AppUtil.activity.sendJS("AdCtr.intersFail()");
            Log.d("观看FaceBook插屏", "显示失败");
            loadAd();
        } else {
            interstitialAd.show();
        }
    }

}
