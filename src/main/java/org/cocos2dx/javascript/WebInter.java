/*
 * Static bridge methods called from the game's JavaScript for device queries, clipboard,
 * vibration, toasts, app launching and ad requests. Every network-named ad entry point leads into
 * showInt or showVideo. Those methods throttle repeat calls and hand the request to AdManager on
 * the main thread, using the placement name set through intLocation or videoLocation. They then
 * report show, failure, close and reward back to the script via sendJS on the GL thread.
 * getSysInfo gathers the SystemInfo readings into one JSON string.
 */
package org.cocos2dx.javascript;

import java.util.HashMap;

import org.talmetec.AnalyticsLogger;
import org.talmetec.PromotionChecker;
import org.json.JSONObject;

import ads.AdManager;
import ads.InterstitialCallback;
import ads.VideoCallback;

public class WebInter {

    /**
     * Turns the checker's boolean into 1 or 0 for the script.
     */
    public static int isPromotion() {
        return PromotionChecker.checkPromotion() ? 1 : 0;
    }

    public static void UmengOnEvent(String name, String value) {
        AppUtil.activity.UmengOnEvent(name, value);
    }

    public static void closeBannerAd() {
    }


    public static void copy(String str) {
        AppUtil.copyToClipboard(str);
    }

    /**
     * finish closes the activity, then System.exit ends the process at once.
     */
    public static void exit() {
        AppUtil.activity.finish();
        System.exit(0);
    }

    public static String getAvilible() {
        return AppUtil.getInstalledPackageList();
    }


    /**
     * Collects the SystemInfo readings into a map and serialises it with JSONObject. sdk_ver and
     * root stay numeric and the rest are strings, e.g. {"sdk_ver":29,"root":0,...}. Key order
     * follows the HashMap and is not fixed.
     */
    public static String getSysInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String osVersion = SystemInfo.SystemVersion();
        int sdkVersion = SystemInfo.SystemSDK();
        String language = SystemInfo.SystemLanguge();
        String manufacturer = SystemInfo.SystemFrom();
        String model = SystemInfo.SystemModel();
        String netType = SystemInfo.getNetWorkStates(AppUtil.activity);
        String screen = SystemInfo.getScreenInfo(AppUtil.activity);
        int is_root = SystemInfo.isRoot();
        String tz  = SystemInfo.SystemTimeZone();
        String imsi = SystemInfo.getIMSI(AppUtil.activity);
        String network_config = SystemInfo.NetConfig();
        String aid = SystemInfo.AndtioID();
        String uid = SystemInfo.UID();

        map.put("sdk_ver", sdkVersion);
        map.put("os_ver", osVersion);
        map.put("lang", language);
        map.put("mrf", manufacturer);
        map.put("model", model);
        map.put("network", netType);
        map.put("resolution", screen);
        map.put("root", is_root);
        map.put("tz",tz);
        map.put("imsi",imsi);
        map.put("network_config", network_config);
        map.put("aid", aid);
        map.put("uid", uid);
        return new JSONObject(map).toString();
    }


    public static int isAvilible(String name) {
        return AppUtil.isPackageInstalled(name);
    }

    public static void launchAppDetail(String appPkg, String marketPkg) {
    }

    /**
     * Every interstitial entry point below calls the same showInt whatever network its name gives,
     * and every video entry point calls showVideo.
     */
    public static void openAdmobIntersAd() {
        showInt();
    }

    public static void openAdmobVedioAd() {
        showVideo();
    }

    public static void openAdmobXIntersAd() {
        showInt();
    }

    public static void openAdmobXVedioAd() {
        showVideo();
    }

    public static void openApp(String name) {
        AppUtil.launchApp(name);
    }

    public static void openAppLovinInters() {
        showInt();
    }

    public static void openAppLovinVedioAd() {
        showVideo();
    }

    public static void openApplovinVedio() {
        showVideo();
    }

    public static void openBannerAd() {
    }

    public static void openFaceBookIntersAd() {
        showInt();
    }

    public static void openFaceBookVedioAd() {
        showVideo();
    }

    public static void openInterstitialAd() {
        showInt();
    }

    public static void openIronSourceInters() {
        showInt();
    }

    public static void openIronSourceVedioAd() {
        showVideo();
    }

    /**
     * The wall entry points also show an interstitial.
     */
    public static void openIronSourceWall() {
        showInt();
    }


    public static void openRewardVedioAd() {
        showVideo();
    }

    public static void openShare(String url) {
    }

    public static void openTapjoyWall() {
        showInt();
    }

    public static void paste() {
    }

    public static void sendEmail(String topic, String msg, String uri) {
    }

    public static void setAdId(String banner, String intersAd, String IntersAd, String vedioAd, String id) {
    }

    public static void setIntersAd(String id) {
    }

    public static void setUserId(String id) {
    }

    public static void setVedioAd(String id) {
    }

    public static void setVibrator(int time, int count) {
        AppUtil.vibrate(time,count);
    }


    public static void showToast(String msg) {
        AppUtil.showToast(msg);
    }

    static Boolean isFirst = false;

    /**
     * Stores the placement name for the next interstitial, trimming the ends and turning spaces
     * into underscores, e.g. " level end " becomes "level_end".
     */
    public static void intLocation(String location) {
        intLocation = location.trim().replaceAll(" ", "_");
    }

    public static void videoLocation(String location) {
        videoLocation = location.trim().replaceAll(" ", "_");
    }

    /**
     * Both start null, so a show requested before the script sets a location passes null to
     * AdManager, and it appears as "null" in the reward event names.
     */
    private static String intLocation;
    private static String videoLocation;

    /**
     * Time in ms of the last accepted video request; the initial 0 lets the first call through.
     */
    private static long preShowVideoTime = 0;
    private static void showVideo() {

        // A request within 1500 ms of the last accepted one is refused and reported as a failure.
        // For example, after an accepted call at t=10000, a call at t=11000 is rejected, while one
        // at t=11500 passes because 1500 is not below the limit.
        if ((System.currentTimeMillis() - preShowVideoTime) < 1500) {
            AppUtil.activity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    AppUtil.activity.sendJS("AdCtr.viedioFail()");
                }
            });
            return;
        }

        preShowVideoTime = System.currentTimeMillis();
        // The location is copied into a final local, so the callback uses the placement that was
        // current at request time even if videoLocation changes before the ad finishes.
        final String location = videoLocation;
        AdManager.runOnMain(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = AdManager.showVideo(location, new VideoCallback() {
                            @Override
                            public void callBack(boolean isSuccess, String type, int amount) {
                                // The close notice is sent on every callback, rewarded or not; on
                                // success, videoSuc follows as a separate GL task.
                                AppUtil.activity.runOnGLThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AppUtil.activity.sendJS("AdCtr.VedioClose()");
                                    }
                                });
                                if (isSuccess) {
                                    // The four analytics events go from general to specific. For
                                    // location "level_end", type "coins" and amount 5 they are
                                    // user_get_rewarded, user_get_rewarded_level_end,
                                    // user_get_rewarded_level_end_coins and
                                    // user_get_rewarded_level_end_coins_5.
                                    AnalyticsLogger.logEvent("user_get_rewarded");
                                    AnalyticsLogger.logEvent("user_get_rewarded_" + location);
                                    AnalyticsLogger.logEvent("user_get_rewarded_" + location + "_" + type);
                                    AnalyticsLogger.logEvent("user_get_rewarded_" + location + "_" + type + "_" + amount);
                                    AppUtil.activity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            AppUtil.activity.sendJS("AdCtr.videoSuc()");
                                        }
                                    });
                                }
                            }
                        });
                        // A false result from showVideo sends the same failure notice as the
                        // throttle does.
                        if (isShow) {
                            AppUtil.activity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtil.activity.sendJS("AdCtr.vedioShow()");
                                }
                            });
                        } else {
                            AppUtil.activity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtil.activity.sendJS("AdCtr.viedioFail()");
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Kept apart from the video timestamp, so an interstitial and a video can be requested back to
     * back.
     */
    private static long preShowIntTime = 0;
    private static void showInt() {

        if ((System.currentTimeMillis() - preShowIntTime) < 1500) {
            AppUtil.activity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    AppUtil.activity.sendJS("AdCtr.intersFail()");
                }
            });
            return;
        }
        preShowIntTime = System.currentTimeMillis();
        final String location = intLocation;
        AdManager.runOnMain(
                new Runnable() {
                    @Override
                    public void run() {
                        // The callback's type and amount are not used; only the close notice is
                        // forwarded to the script.
                        boolean isShow = AdManager.showInterstitial(location, new InterstitialCallback() {
                            @Override
                            public void callBack(String type, int amount) {
                                AppUtil.activity.runOnGLThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AppUtil.activity.sendJS("AdCtr.IntersClose()");
                                    }
                                });

                            }
                        });
                        if (isShow) {
                            AppUtil.activity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtil.activity.sendJS("AdCtr.intersShow()");
                                }
                            });
                        } else {
                            AppUtil.activity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtil.activity.sendJS("AdCtr.intersFail()");
                                }
                            });
                        }
                    }
                }
        );
    }



}
