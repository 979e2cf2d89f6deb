/*
 * Runs one-time startup setup, but only in the process whose name equals the package name. It logs
 * which installer delivered the app, fills AppConfig, starts the ad manager and three
 * remote-config loaders, and initialises crash reporting, Facebook, Audience Network, the
 * install-referrer request and finally Adjust. Config JSON is stored in Prefs under keys that
 * PromotionChecker reads later. Adjust network and adgroup go into a private "network" preferences
 * file that adjustOk inspects. The static context assigned in onCreate must exist before
 * initAdjust or any preference helper runs.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;

import ads.AnalyticsEventListener;
import ads.AdManager;
import app.config.ConfigListener;
import app.config.ConfigLoader;
import app.config.DeviceUtils;
import org.talmetec.AnalyticsLogger;
import org.talmetec.AppConfig;
import org.talmetec.NotificationHelper;
import org.talmetec.Prefs;
import org.talmetec.PromotionChecker;

public class MyApp extends MultiDexApplication {
    /**
     * Assigned in onCreate and read by every static helper below, so calling those helpers before
     * onCreate would dereference null.
     */
    public static Context context;
    public MyApp() {
    }
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Runs before any SDK setup because on API 28+ the WebView data directory suffix can only
        // be set before a WebView is created in the process.
        FixWebViewProcessBugIfNeed();

        // Secondary processes skip all SDK setup, so each SDK is initialised once, in the main
        // process.
        if (isMainProcess(this)) {
            final String installer = DeviceUtils.getInstallerPackage(this);
            // Compared case-insensitively against com.android.vending; any other value logs
            // installer_from_ngp.
            if (installer.equalsIgnoreCase("com.android.vending")) {
                AnalyticsLogger.logEvent("installer_from_gp");
            } else {
                AnalyticsLogger.logEvent("installer_from_ngp");
            }
            // AppConfig is filled first; PromotionChecker later reads AppConfig.appContext for its
            // preference lookups.
            initGlobalSetting();
            initAd();
            initConfig();

            NotificationHelper.start();
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//bugly
            FacebookSdk.sdkInitialize(this);
            AudienceNetworkAds.initialize(this);
            PromotionChecker.requestInstallReferrer(this);

            // Runs last and may do nothing, depending on two Prefs flags checked inside.
            initAdjust();
        }
    }

    private void initGlobalSetting() {
        AppConfig.appContext = this;
        AppConfig.notificationActivity = AppActivity.class;
    }

    private void initAd() {
        // The ad manager receives the same endpoint, identifier, numeric value and version string
        // as the config loaders, and its analytics events are passed unchanged to AnalyticsLogger.
        new AdManager().init(this, AppActivity.class, "https://config.example","G_merge_car_200306", 5, "1.0.5", new AnalyticsEventListener() {
            @Override
            public void event(String name, Map<String, Object> params) {
                AnalyticsLogger.logEventWithParams(name, params);
            }
        });
    }

    /**
     * Set by configStart of the referer_yes loader and read in its configSuccess. If configStart
     * never ran, it stays 0, and now minus 0 lands in the "20s+" bucket.
     */
    long referrer_yes_start_time;
    /**
     * Starts three independent loaders for referer_yes, noti and attribution, each with a
     * 5*60*1000 = 300000 ms argument. Successful JSON is saved to Prefs under the same key, and
     * configFail writes nothing.
     */
    private void initConfig() {
        new ConfigLoader(this, "https://config.example","G_merge_car_200306", "referer_yes", 5, "1.0.5", 5*60*1000, new ConfigListener() {
            @Override
            public void event(String name, Map<String, Object> params) {
                AnalyticsLogger.logEventWithParams(name, params);
            }

            @Override
            public void configStart() {
                referrer_yes_start_time = System.currentTimeMillis();
            }

            @Override
            public void configSuccess(String json) {
                long now = System.currentTimeMillis();
                String label = getSecond(referrer_yes_start_time, now);
                AnalyticsLogger.logEvent("call_back_referrer_yes_use_time_" + label);
                // PromotionChecker.checkPromotion reads this key and uses the JSON's enable flag
                // as its last promotion check.
                Prefs.save("referer_yes", json);
            }

            @Override
            public void configFail(String json) {

            }
        }).start();
        // The noti loader records no timing and only stores its JSON.
        new ConfigLoader(this, "https://config.example","G_merge_car_200306", "noti", 5, "1.0.5", 5*60*1000, new ConfigListener() {
            @Override
            public void event(String name, Map<String, Object> params) {
                AnalyticsLogger.logEventWithParams(name, params);
            }

            @Override
            public void configStart() {
            }

            @Override
            public void configSuccess(String json) {
                Prefs.save("noti", json);
            }

            @Override
            public void configFail(String json) {

            }
        }).start();

        new ConfigLoader(this, "https://config.example","G_merge_car_200306", "attribution", 5, "1.0.5", 5*60*1000, new ConfigListener() {
            @Override
            public void event(String name, Map<String, Object> params) {
                AnalyticsLogger.logEventWithParams(name, params);
            }

            @Override
            public void configStart() {
                // attribution_start_time is an instance field declared below getSecond; the
                // anonymous listener reads and writes it through the enclosing MyApp.
                attribution_start_time = System.currentTimeMillis();
            }

            @Override
            public void configSuccess(String json) {
                long now = System.currentTimeMillis();
                String label = getSecond(attribution_start_time, now);
                AnalyticsLogger.logEvent("call_back_attribution_use_time_" + label);
                Prefs.save("attribution", json);
            }

            @Override
            public void configFail(String json) {

            }
        }).start();
    }

    /**
     * Buckets elapsed time into 2-second labels named by their upper bound. For example, 3500 ms
     * gives 3.5 s, which fails < 2 and passes < 4, so the label is "4s". Exactly 2000 ms also
     * gives "4s" because the comparisons are strict. A negative difference gives "2s", and 20 s or
     * more gives "20s+".
     */
    private static String getSecond(long start, long end) {
        long delTime = end - start;
        float second = 1f * delTime / 1000f;
        String second_str;
        if (second < 2) {
            second_str = "2s";
        } else if (second < 4) {
            second_str = "4s";
        } else if (second < 6) {
            second_str = "6s";
        } else if (second < 8) {
            second_str = "8s";
        } else if (second < 10) {
            second_str = "10s";
        } else if (second < 12) {
            second_str = "12s";
        } else if (second < 14) {
            second_str = "14s";
        } else if (second < 16) {
            second_str = "16s";
        } else if (second < 18) {
            second_str = "18s";
        } else if (second < 20) {
            second_str = "20s";
        } else {
            second_str = "20s+";
        }
        return second_str;
    }

    /**
     * Start time for the attribution loader, used the same way as referrer_yes_start_time.
     */
    long attribution_start_time;

    /**
     * Public and static, relying only on the static context. Adjust starts only when both Prefs
     * flags are true; otherwise nothing is registered and no attribution is saved.
     */
    public static void initAdjust() {
        if (!Prefs.isAdjustHandled()) {
            return;
        }
        if (!Prefs.isAdjustEnabled()) {
            return;
        }
        // Captured by the listener so its callback can log how long attribution took, bucketed by
        // getSecond.
        final long startInitTime = System.currentTimeMillis();
        AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production");
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(final AdjustAttribution adjustAttribution) {
                if(adjustAttribution!=null) {
                    long now = System.currentTimeMillis();
                    String label = getSecond(startInitTime, now);
                    AnalyticsLogger.logEvent("call_back_adjust_use_time_" + label);
                    AnalyticsLogger.logEvent("AdjustAttribution_trackerName_" + adjustAttribution.trackerName);
                    AnalyticsLogger.logEvent("AdjustAttribution_network_" + adjustAttribution.network);
                    AnalyticsLogger.logEvent("AdjustAttribution_campaign_" + adjustAttribution.campaign);
                    AnalyticsLogger.logEvent("AdjustAttribution_adgroup_" + adjustAttribution.adgroup);
                    AnalyticsLogger.logEvent("AdjustAttribution_creative_" + adjustAttribution.creative);
                    AnalyticsLogger.logEvent("AdjustAttribution_clickLabel_" + adjustAttribution.clickLabel);

                    // Persisted so that adjustOk can decide later, including on later launches.
                    setUserFrom(adjustAttribution.network, adjustAttribution.adgroup);
                }
            }
        });

        AnalyticsLogger.logEvent("adjust_switch_init_adjust");
        Adjust.onCreate(config);

        // Attribution may already be cached from an earlier run; if not, the main-looper handler
        // starts polling for it.
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            AnalyticsLogger.logEvent("adjust_switch_init_adjust_attribution_null");
            // Code 1 is the only message ever sent, and handleMessage does not inspect what.
            handler.sendEmptyMessage(1);
        } else {
            AnalyticsLogger.logEvent("adjust_switch_init_adjust_attribution_not_null");
            setUserFrom(attribution.network, attribution.adgroup);
        }

        final Application application = (Application)context.getApplicationContext();
        // Registered after Adjust.onCreate so that each later activity resume and pause is
        // forwarded to Adjust.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Writes to the private "network" file. A null argument removes that key, so the getters below
     * then return "".
     */
    private static void setUserFrom(String net, String adgroup) {
        context.getSharedPreferences("network", MODE_PRIVATE)
                .edit()
                .putString("net", net)
                .putString("adgroup", adgroup)
                .apply();
    }

    private static String getUserFromNet() {
        return context.getSharedPreferences("network", MODE_PRIVATE).getString("net", "");
    }

    private static String getUserFromGroup() {
        return context.getSharedPreferences("network", MODE_PRIVATE).getString("adgroup", "");
    }

    /**
     * Returns true when adgroup is non-empty and not the text "null", or else when net is
     * non-empty and not "organic" (both checks case-insensitive). For example, net "Organic" with
     * adgroup "" gives false, while net "Organic" with adgroup "g1" gives true, because the
     * adgroup check runs first.
     */
    public static boolean adjustOk() {
        boolean success = false;

        String group = getUserFromGroup();
        String net = getUserFromNet();

        if (!TextUtils.isEmpty(group) && !group.equalsIgnoreCase("null")) {
            success = true;
        }else if (!TextUtils.isEmpty(net) && !net.equalsIgnoreCase("organic")) {
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Forwards only resume and pause to Adjust for session tracking; the other callbacks are
     * empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
    /**
     * Polls on the main thread. While either saved value is empty, it asks Adjust for attribution
     * and re-posts itself one second later if there is still none, so polling runs until
     * attribution appears or the process ends.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 处理接收到的Message对象
            if(TextUtils.isEmpty(getUserFromNet())||TextUtils.isEmpty(getUserFromGroup())) {
                //任一为空就需要获取信息
                AdjustAttribution adjustAttribution = Adjust.getAttribution();
                if (adjustAttribution != null) {
                    // Marks attribution that was found by polling rather than at init.
                    AnalyticsLogger.logEvent("adjust_switch_init_adjust_attribution_delay");
                    // No new message is posted on this branch, so polling stops here even if
                    // Adjust returned a null network or adgroup and the saved value stays empty.
                    setUserFrom(adjustAttribution.network, adjustAttribution.adgroup);
                } else {
                    // 再次延迟1秒发送消息
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * Any Throwable from setting the suffix is swallowed, so startup continues with the default
     * directory.
     */
    private void FixWebViewProcessBugIfNeed() {
        if (isMainProcess(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    WebView.setDataDirectorySuffix("GG0GameWebView");
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Cache for the process name; it stays null while the current pid is not found, so the lookup
     * repeats on each call.
     */
    private static String curProcessName;
    public static String getCurrentProcessName(Context context) {
        if (TextUtils.isEmpty(curProcessName)) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.pid == pid) {
                        curProcessName = appProcess.processName;
                        break;
                    }
                }
            }
            // Returns "" instead of null when the pid is missing from the list, which makes
            // isMainProcess return false.
            return curProcessName == null ? "" : curProcessName;
        }
        return curProcessName;
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one named exactly like the package.
        return context.getApplicationContext().getPackageName().equals(getCurrentProcessName(context));
    }

}
