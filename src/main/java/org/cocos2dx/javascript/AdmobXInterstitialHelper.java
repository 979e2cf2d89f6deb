/*
 * Runs the same interstitial flow as the other helper, but with a separate ad unit slot and
 * analytics labelled AdmobX. setup builds the ad, attaches a listener and loads. onAdLoaded sets
 * the loaded flag, and show either displays the ad on the UI thread or reports failure to the
 * script and reloads. Open, click and close events reach JavaScript through sendJS on the GL
 * thread, and each close starts the next load. setup must run first, because load and show use the
 * static interstitialAd.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdmobXInterstitialHelper {

    static InterstitialAd interstitialAd;


    /**
     * True between a finished load and the next show; show clears it so each loaded ad is shown at
     * most once.
     */
    static boolean loaded = false;

    static void setup() {
        interstitialAd = new InterstitialAd(AppUtil.activity);
        // Uses its own slot id, so this ad loads independently of the other interstitial helper.
        interstitialAd.setAdUnitId(AdIds.admobCpSlot);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("观看Adx插屏", "插屏关闭");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.IntersClose()");
                    }
                });
                // Requests the next ad as soon as the user closes this one.
                load();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure is only logged; loaded stays false until a later load succeeds.
                Log.d("观看Adx插屏", "加载失败");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("观看adx插屏", "onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                Log.d("观看Adx插屏", "插屏显示");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialShow, "AdmobX");
                        AppUtil.activity.sendJS("AdCtr.intersShow()");
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                Log.d("观看Adx插屏", "加载成功");
                loaded = true;
            }

            @Override
            public void onAdClicked() {
                Log.d("观看Adx插屏", "插屏点击");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialClick, "AdmobX");
                        AppUtil.activity.sendJS("AdCtr.IntersClick()");
                    }
                });
            }
        });
        load();
    }


    static void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Each request is counted as an analytics event, including reloads triggered by a close or
        // by show.
        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialRequest, "AdmobX");
    }


    static void show() {
        if (loaded) {
            loaded = false;
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            });
        } else {
            // With nothing loaded, the script hears of the failure at once and a fresh load is
            // queued on the UI thread.
            Log.d("观看Adx插屏", "重新加载");
            AppUtil.activity.sendJS("AdCtr.intersFail()");
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }
}
