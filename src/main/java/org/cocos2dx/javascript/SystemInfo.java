/*
 * Static getters that read device and environment details through Android APIs. They cover OS
 * version and SDK level, locale, maker and model, connection type, screen size, proxy and VPN
 * presence, Android ID, the app's process uid, root markers, time zone and subscriber id. Most
 * return strings or 0/1 flags ready to put into a JSON map. Several read AppUtil.activity, so that
 * activity must be set before they are called. The reflection, interface-scan, root and telephony
 * lookups catch their exceptions and fall back to default values.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class SystemInfo {

    //系统版本
    public static String SystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //系统版本号
    public static int SystemSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //系统语言
    public static String SystemLanguge() {
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older releases expose a single locale field. toString gives a value such as
        // "en_US".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = AppUtil.activity.getResources().getConfiguration().getLocales().get(0);
            return locale.toString();
        }
        return AppUtil.activity.getResources().getConfiguration().locale.toString();
    }

    //设备厂商
    public static String SystemFrom() {
        return android.os.Build.MANUFACTURER;
    }

    //手机型号
    public static String SystemModel() {
        return Build.MODEL;
    }

    //网络类型
    public static String getNetWorkStates(Context ctx) {
        // Stays "NONE" when there is no active network or it is not connected; since only Wi-Fi
        // and mobile are matched, any other connected type also gives "NONE".
        String netType = "NONE";
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int nType = info.getType();
            switch (nType) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "MOBILE";
                    break;
                default:
                    break;
            }
        }
        return netType;
    }


    //屏幕分辨率
    public static String getScreenInfo(Context ctx) {
        // The result is "width,height", for example "1080,2340", taken first from getMetrics and
        // then replaced by the full display size where the API level allows.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight, called through
        // reflection.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        Point realSize = new Point();
                        Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                        screenWidth = realSize.x;
                        screenHeight = realSize.y;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }


        }
        // From API 17, getRealSize is called through reflection and its result overrides the
        // earlier values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            try {
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        }
        return screenWidth + "," + screenHeight;
    }

    /**
     * Returns 1 when a proxy host and a port are both set, else 0. On API 14 and later they come
     * from the http.proxyHost and http.proxyPort system properties, with a missing port read as
     * -1.
     */
    private static int isWifiProxy(Context context) {

        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        String proxyAddress;

        int proxyPort;

        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portstr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portstr != null ? portstr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) return 1;

        return 0;

    }

    /**
     * Scans the interfaces that are up and have at least one address, returning 1 at the first one
     * named tun0 or ppp0; no match or any thrown error gives 0.
     */
    public static int isVpnUsed() {
        try {

            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return 1;// The VPN is up
                    }
                }
            }
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a list string such as "[Proxy, VPN]". When neither is found, a single empty entry is
     * added so the list is never empty.
     */
    public static String NetConfig() {
        ArrayList<String> netList = new ArrayList<String>();

        if (isWifiProxy(AppUtil.activity) == 1) {
            netList.add("Proxy");
        }

        if (isVpnUsed() == 1) {
            netList.add("VPN");
        }

        if (netList.size() < 1) {
            netList.add("");
        }
        return netList.toString();

    }

    //设备标识
    public static String AndtioID() {
        // Reads the ANDROID_ID setting through the activity's content resolver.
        return Settings.System.getString(AppUtil.activity.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Finds the running process whose name matches the app's process name and returns its Linux
     * uid as text, or "" if none matches.
     */
    public static String UID() {
        String uid = "";
        ApplicationInfo appInfo = AppUtil.activity.getApplicationInfo();
        ActivityManager activityManager = (ActivityManager) AppUtil.activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.processName != null && process.processName.equals(appInfo.processName)) {
                uid = String.valueOf(process.uid);
                break;
            }
        }
        return uid;
    }

    /**
     * Returns 1 if an su binary exists at either of two common system paths, else 0; an exception
     * during the check counts as not rooted.
     */
    public static int isRoot() {
        boolean rooted = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                rooted = false;
            } else {
                rooted = true;
            }
        } catch (Exception ignored) {

        }
        if (rooted) {
            return 1;
        } else {
            return 0;
        }
    }


    public static String SystemTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        // The false argument asks for the standard-time name, ignoring daylight saving, in short
        // form.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Returns "" when the subscriber id is null or the call throws, for example a
     * SecurityException when the phone-state permission is not granted.
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            imsi = "";
            e.printStackTrace();
        }
        if (imsi == null) imsi = "";
        return imsi;
    }

    /**
     * Always returns "" and ignores the context.
     */
    public static String getTestDeviceInfo(Context context) {
        return "";
    }
}
