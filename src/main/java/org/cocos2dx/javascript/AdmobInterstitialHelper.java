/*
 * Wraps one Google Mobile Ads interstitial for the game. setup creates the ad with the
 * interstitial unit id, attaches a listener and starts the first load. show displays the ad only
 * after onAdLoaded has set the shared loaded flag. Lifecycle events go to the JavaScript side
 * through sendJS on the GL thread, and open and click events are also recorded as analytics
 * events. Each close starts the next load, so setup must run before show or load, since both use
 * the static interstitialAd.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdmobInterstitialHelper {

    /**
     * Created once in setup; load and show dereference it, so calling them before setup throws a
     * NullPointerException.
     */
    static InterstitialAd interstitialAd;


    /**
     * Set only by onAdLoaded and cleared by show, so each loaded ad is shown at most once.
     */
    static boolean loaded = false;

    static void setup() {
        interstitialAd = new InterstitialAd(AppUtil.activity);
        interstitialAd.setAdUnitId(AdIds.admobInterstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("观看Admob插屏", "插屏关闭");
                // The script is told on its own GL thread that the ad closed, so it can resume the
                // game.
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.IntersClose()");
                    }
                });
                // Preloads the next ad right after the previous one closes.
                load();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure is only logged; another load happens only when an ad closes or show
                // finds nothing loaded.
                Log.d("观看Admob插屏", "加载失败");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("观看插屏ad", "onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                Log.d("观看Admob插屏", "插屏显示");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialShow, "Admob");
                        AppUtil.activity.sendJS("AdCtr.intersShow()");

                    }
                });
            }

            @Override
            public void onAdLoaded() {
                Log.d("观看Admob插屏", "加载成功");
                loaded = true;
            }

            @Override
            public void onAdClicked() {
                Log.d("观看Admob插屏", "插屏点击");
                AppUtil.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialClick, "Admob");
                        AppUtil.activity.sendJS("AdCtr.IntersClick()");
                    }
                });
            }
        });
        load();
    }


    static void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialRequest, "Admob");
    }


    static void show() {
        if (loaded) {
            // Cleared before the ad is shown, so a second call before the close cannot show the
            // same ad twice.
            loaded = false;
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            });
        } else {
            // With no loaded ad, the script hears of the failure at once and a new load is queued
            // on the UI thread.
            Log.d("观看Admob插屏", "重新加载");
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
