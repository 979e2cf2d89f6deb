/*
 * Loads and shows Google Mobile Ads rewarded videos, keeping one RewardedAd in static state along
 * with loaded and loading flags. load starts a request only when none is pending, and the load
 * callback either marks success or clears loading on failure. showOrReload shows the ad when one
 * is loaded; otherwise it tells the script the video failed and starts a new load. While the video
 * plays, the reward callback forwards start, reward, close and show-failure events to JavaScript
 * and records analytics for start and reward. Closing the video or failing to show it starts the
 * next load.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardedHelper {

    static RewardedAd rewardedAd;
    static RewardedAdLoadCallback loadCallback;
    static RewardedAdCallback rewardCallback;

    /**
     * Boxed Booleans that start false and are only ever assigned true or false, so the
     * auto-unboxing in the if tests never meets null.
     */
    static Boolean loaded = false;
    /**
     * Blocks overlapping requests: true from the start of load until the load callback reports
     * success or failure.
     */
    static Boolean loading = false;


    static void init() {
        load();
    }

    static void load() {
        if (!loading) {
            loading = true;
            // A new RewardedAd is built for each load and replaces the previous one, which has
            // already been used.
            rewardedAd = new RewardedAd(AppUtil.activity, AdIds.admobRewardedId);
            loadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    loaded = true;
                    loading = false;
                    Log.d("观看Admob视频", "加载成功");
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // loaded stays false, so the next showOrReload reports a failure and loads
                    // again.
                    loading = false;
                    Log.d("观看Admob视频", "加载失败");

                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);
        }
    }

    /**
     * Runs on the UI thread after a successful load, as showOrReload arranges, and shows the
     * current rewardedAd with a new callback.
     */
    static void showRewarded() {

        rewardCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                Log.d("观看Admob视频", "视频开始");
                AppUtil.activity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoShow, "Admob");
                        AppUtil.activity.sendJS("AdCtr.vedioShow()");
                    }
                });

            }

            @Override
            public void onRewardedAdClosed() {
                Log.d("观看Admob视频", "视频关闭");
                AppUtil.activity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.VedioClose()");
                    }
                });

                // Starts loading the next video as soon as this one closes.
                load();
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {

                // The script's success handler is called only from here; a close without an earned
                // reward sends only the close notice.
                AppUtil.activity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.activity.UmengOnEvent(UmengEvents.videoReward, "Admob");
                        AppUtil.activity.sendJS("AdCtr.videoSuc()");
                    }
                });


                Log.d("观看Admob视频", "视频结束");
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                AppUtil.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.activity.sendJS("AdCtr.viedioFail()");
                        load();
                    }
                });

                Log.d("观看Admob视频", "显示失败");
            }
        };
        rewardedAd.show(AppUtil.activity, rewardCallback);
    }

    static void showOrReload() {
        if (loaded) {
            // Cleared before showing, so a repeated call cannot show the same ad twice.
            loaded = false;
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRewarded();
                }
            });

        } else {
            Log.d("观看Admob视频", "重新加载");
            AppUtil.activity.sendJS("AdCtr.viedioFail()");
            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }


}
