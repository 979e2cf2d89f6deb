/*
 * Stores string settings in the private "xxx" preferences file and acts on two keys as they are
 * saved. Saving "referer_yes" logs whether the enable flag in its JSON is true. Saving
 * "attribution" makes a one-time random decision per install for each of two switches, using
 * percentage rates from its JSON, and persists the outcome. When the first switch is enabled, it
 * also starts MyApp.initAdjust on the main thread. The is...Handled and is...Enabled getters
 * expose those stored decisions, and a game-start counter is kept in the same file.
 */
package org.talmetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import org.cocos2dx.javascript.MyApp;
import org.json.JSONObject;

public class Prefs {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void save(String key, String value) {
        // The value is stored before parsing, so a malformed JSON value is still saved even though
        // its side effects are skipped.
        prefs().edit().putString(key, value).apply();

        if (key.equals("referer_yes")) {
            try {
                boolean enable = new JSONObject(value).getBoolean("enable");
                if (enable) {
                    AnalyticsLogger.logEvent("referrer_yes_true");
                } else {
                    AnalyticsLogger.logEvent("referrer_yes_false");
                }
            } catch (Throwable ex) {
            }
        }

        if (key.equals("attribution")) {
            try {
                JSONObject root = new JSONObject(value);
                int rate = root.getInt("adjustEnableRate");
                if (!isAdjustHandled()) {
                    // The handled flag is set before the draw, so each switch is decided once per
                    // install; later saves of "attribution" keep the stored result.
                    setAdjustHandled();
                    AnalyticsLogger.logEvent("adjust_switch_enable_rate_" + rate);
                    // nextInt(100)+1 gives 1 to 100, so random <= rate enables the switch with
                    // rate-percent odds: rate 30 enables on draws 1 to 30, rate 0 never enables
                    // and rate 100 always does.
                    int random = new Random().nextInt(100) + 1;
                    AnalyticsLogger.logEvent("adjust_switch_random_" + random);
                    if (random <= rate) {
                        AnalyticsLogger.logEvent("adjust_switch_open");
                        setAdjustEnabled(true);
                        // Posted to the main looper so initialisation runs on the main thread,
                        // whatever thread called save.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyApp.initAdjust();
                            }
                        });
                    } else {
                        AnalyticsLogger.logEvent("adjust_switch_close");
                        setAdjustEnabled(false);
                    }
                }

                // Read after the first switch is settled: if appsflyerEnableRate is missing, the
                // exception skips only this second switch, while a missing adjustEnableRate skips
                // both.
                rate = root.getInt("appsflyerEnableRate");
                if (!isAppsFlyerHandled()) {
                    setAppsFlyerHandled();
                    int random = new Random().nextInt(100) + 1;
                    if (random <= rate) {
                        setAppsFlyerEnabled(true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        setAppsFlyerEnabled(false);
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String load(String key) {
        // Missing keys return "", which NotificationHelper tests for with TextUtils.isEmpty.
        return prefs().getString(key, "");
    }


    private static void setAdjustHandled() {
        prefs().edit().putBoolean("isHandleAdjust", true).apply();
    }

    public static boolean isAdjustHandled() {
        return prefs().getBoolean("isHandleAdjust", false);
    }

    private static void setAdjustEnabled(boolean enable) {
        prefs().edit().putBoolean("canUseAdjust", enable).apply();
    }

    public static boolean isAdjustEnabled() {
        return prefs().getBoolean("canUseAdjust", false);
    }

    private static void setAppsFlyerHandled() {
        prefs().edit().putBoolean("isHandleAppsFlyer", true).apply();
    }

    public static boolean isAppsFlyerHandled() {
        return prefs().getBoolean("isHandleAppsFlyer", false);
    }

    private static void setAppsFlyerEnabled(boolean enable) {
        prefs().edit().putBoolean("canUseAppsFlyer", enable).apply();
    }

    public static boolean isAppsFlyerEnabled() {
        return prefs().getBoolean("canUseAppsFlyer", false);
    }

    public static void incrementGameStart() {
        prefs().edit().putInt("gamestart", getGameStart() + 1).apply();
    }

    public static int getGameStart() {
        return prefs().getInt("gamestart", 0);
    }

    private static SharedPreferences prefs() {
        return AppConfig.appContext.getSharedPreferences("xxx", Context.MODE_PRIVATE);
    }


}
