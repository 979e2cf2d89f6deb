/*
 * Gathers install, device and attribution facts for the config request: package and version data,
 * identifiers, referrers, a 0–99 bucket, and root, proxy and VPN flags. It also stores server-time
 * sync values through PrefsStore. Most getters catch their own failures and return a fallback such
 * as "", 0, null, -1 or a status code, so callers must check for those values rather than catch
 * exceptions. The advertising id and the root result are kept in static fields for the life of the
 * process. The referrer and bucket lookups first read a file on external storage and use the
 * normal source only when that file gives nothing usable.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Null until isRooted first runs detectRoot, then fixed for the process. Access is not
     * synchronized, so concurrent first calls can each run the check; that only repeats the work.
     */
    private static Boolean cachedRooted;
    /**
     * Volatile so a value stored by one thread is seen by others; an empty string counts as not
     * cached.
     */
    private static volatile String cachedAdvertisingId;

    public static String getAppPackageName(Context context) {
        String pkgname = "";

        try {
            pkgname = context.getPackageName();
        } catch (Throwable e) {
        }

        return pkgname;
    }

    /**
     * "0.0.0" is returned only when the lookup throws; if the package has no versionName, the null
     * from PackageInfo is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "0.0.0";

        try {
            PackageManager manager = context.getPackageManager();
            String pkgname = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(pkgname, 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * 0 only when the package lookup throws.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageManager manager = context.getPackageManager();
            String pkgname = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(pkgname, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * getInstallerPackageName returns null when no installer is recorded (for example a sideloaded
     * app), and that null is turned into "".
     */
    public static String getInstallerPackage(Context context) {
        String name = "";
        try {
            name = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (name == null) {
                name = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Milliseconds since the epoch, or 0 if the lookup throws.
     */
    public static long getFirstInstallTime(Context context) {
        long time = 0;
        try {
            PackageManager manager = context.getPackageManager();
            String pkgname = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(pkgname, 0);
            time = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Milliseconds since the epoch, or 0 if the lookup throws.
     */
    public static long getLastUpdateTime(Context context) {
        long time = 0;
        try {
            PackageManager manager = context.getPackageManager();
            String pkgname = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(pkgname, 0);
            time = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * "" only when the call throws; Settings.Secure.getString can itself return null, and that
     * null is passed through.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }

        return androidId;
    }

    /**
     * Language code only, for example "en" for an en_US locale, with no country part.
     */
    public static String getLanguage(Context context) {
        String lang = "";

        try {
            Locale locale = context.getResources().getConfiguration().locale;
            lang = locale != null ? locale.getLanguage() : "";
        } catch (Throwable e) {
        }

        return lang;
    }

    /**
     * AdvertisingIdClient blocks and refuses to run on the main thread; that failure and any other
     * are caught and give null. If the service returns a null or empty id, the cache stays
     * unfilled and the next call queries again.
     */
    public static String getAdvertisingId(Context context) {
        String id = null;

        try {
            if (cachedAdvertisingId != null && !cachedAdvertisingId.isEmpty()) {
                id = cachedAdvertisingId;
            } else {
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                cachedAdvertisingId = info.getId();
                id = cachedAdvertisingId;
            }
        } catch (Throwable e) {
        }

        return id;
    }

    /**
     * The "install_referrer" key of the debug file wins. If the file is absent or the key is
     * empty, AF_INSTALL_REFERRER is read from this app's private "appsflyer-data" preferences,
     * defaulting to "". Any throw gives null, so callers can see null, "" or a value.
     */
    public static String getInstallReferrer(Context context) {
        String installReferrer = null;
        try {
            JSONObject params = getDebugParams();
            installReferrer = getJsonString(params, "install_referrer");

            if (TextUtils.isEmpty(installReferrer)) {
                SharedPreferences preferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
                installReferrer = preferences.getString("AF_INSTALL_REFERRER", "");
            }
        } catch (Throwable e) {
            installReferrer = null;
        }

        return installReferrer;
    }

    /**
     * Same order as getInstallReferrer: the debug file's "referrer" key first, then the referrer
     * library's stored value; any throw gives null.
     */
    public static String getReferrer(Context context) {
        String referrer = null;
        try {
            JSONObject params = getDebugParams();
            referrer = getJsonString(params, "referrer");
            if (TextUtils.isEmpty(referrer)) {
                AppsFlyerProperties properties = AppsFlyerProperties.getInstance();
                referrer = properties.getReferrer(context);
            }
        } catch (Throwable e) {
            referrer = null;
        }

        return referrer;
    }

    /**
     * optString returns "" for a missing key, so null comes back only when json is null;
     * TextUtils.isEmpty treats both as empty.
     */
    private static String getJsonString(JSONObject json, String name) {
        return json == null ? null : json.optString(name);
    }

    /**
     * Looks for sdk_debug_param at the root of external storage; null when it is missing,
     * unreadable or not valid JSON.
     */
    private static JSONObject getDebugParams() {
        JSONObject params = null;
        try {
            File paramsFile = new File(Environment.getExternalStorageDirectory(), "sdk_debug_param");
            if (paramsFile.exists()) {
                String json = readFile(paramsFile, "utf-8");
                params = new JSONObject(json);
            }
        } catch (Exception e) {

        }

        return params;
    }

    /**
     * If the FileInputStream constructor throws, is stays null, and is.close() throws a
     * NullPointerException that the inner catch swallows, so the original exception still
     * propagates.
     */
    private static String readFile(File f, String charsetName) throws Exception {
        InputStream is = null;

        try {
            is = new FileInputStream(f);
            return readStream(is, charsetName);
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks (read returns -1 at end) and decodes only once at
     * the end, so a multi-byte character split across two chunks still decodes correctly.
     */
    private static String readStream(InputStream is, String charsetName) throws Exception {
        String s = null;
        if (is != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            s = new String(bos.toByteArray(), charsetName);
        }

        return s;
    }

    /**
     * A debug_bucket_id.txt file overrides the bucket with its trimmed integer, returned without a
     * range check. Otherwise the bucket comes from a digest of serial and Android id, and the same
     * inputs always give the same bucket.
     */
    public static int getDebugBucketId(Context context) {
        try {
            File f = new File(Environment.getExternalStorageDirectory(), "debug_bucket_id.txt");
            if (f.exists()) {
                String text = readFile(f, "utf-8");
                return Integer.parseInt(text.trim());
            }
        } catch (Exception e) {
            // A read or parse failure is only printed, and control continues to the hashed bucket
            // below.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return -1;
            }
        }

        try {
            // A null Android id becomes the text "null" in the key, so the hash still succeeds.
            String deviceKey = Build.SERIAL + "_" + DeviceUtils.getAndroidId(context);
            byte[] bytes = deviceKey.getBytes("utf-8");
            String digestHex = DigestUtil.digestHex(bytes);
            String prefix = digestHex.substring(0, 4);
            int value = Integer.parseInt(prefix, 16);
            // The first four hex characters give 0..65535, scaled into 0..99 by truncating
            // division: "8000" is 32768, and 32768*100/65536 = 50; "ffff" is 65535, and
            // 6553500/65536 = 99. The product is at most 6553500, so int cannot overflow.
            return value * 100 / 0x10000;
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // -1 means the hashed bucket could not be computed.
        return -1;
    }

    public static void setSystemTime(Context context, long time) {
        PrefsStore.putLong(context, "systemtime", time);
    }

    public static long getSystemTime(Context context) {
        return PrefsStore.getLong(context, "systemtime", 0);
    }

    public static void setServerTime(Context context, long time) {
        PrefsStore.putLong(context, "servertime", time);
    }

    public static long getServerTime(Context context) {
        return PrefsStore.getLong(context, "servertime", 0);
    }

    /**
     * Stores milliseconds since boot, which ignores wall-clock changes but restarts at zero after
     * a reboot.
     */
    public static void recordElapsedTime(Context context) {
        PrefsStore.putLong(context, "elapsed_time", SystemClock.elapsedRealtime());
    }

    public static long getElapsedTime(Context context) {
        return PrefsStore.getLong(context, "elapsed_time", 0);
    }

    public static boolean isRooted() {
        boolean rooted;
        if (cachedRooted != null) {
            rooted = cachedRooted;
        } else {
            cachedRooted = detectRoot();
            rooted = cachedRooted;
        }

        return rooted;
    }

    /**
     * Runs four checks in order and stops at the first hit: build tags containing "test-keys", a
     * regular file named su in any PATH directory, Superuser.apk, and a fixed list of su
     * locations.
     */
    public static boolean detectRoot() {
        boolean rooted = false;

        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            rooted = true;
        }

        if (!rooted) {
            String path = System.getenv("PATH");
            String[] pathParts = path != null ? path.split(":") : null;
            if (pathParts != null) {
                for (String p : pathParts) {
                    File file = new File(p + File.separator + "su");
                    if (file.exists() && file.isFile()) {
                        rooted = true;
                        break;
                    }
                }
            }
        }

        if (!rooted) {
            File file = new File("/system/app/Superuser.apk");
            rooted = file.exists();
        }

        if (!rooted) {
            String[] paths = {
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/system/sbin/su",
                    "/sbin/su",
                    "/vendor/bin/su",
            };

            // Unlike the PATH loop, this check needs only existence, so a directory named su also
            // counts.
            rooted = anyPathExists(paths);
        }

        return rooted;
    }

    /**
     * Returns true at the first existing path. If File.exists throws, the scan stops and false is
     * returned.
     */
    public static boolean anyPathExists(String[] paths) {
        boolean result = false;
        try {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the raw stored string, or "-1" when the key is absent. A non-string value under that
     * key makes getString throw ClassCastException, and nothing here catches it.
     */
    public static String getGdprConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("IABConsent_SubjectToGDPR", "-1");
    }

    /**
     * The result starts as 1 and drops to 0 only when the host is empty or the port is missing.
     * For example, a host with port "8080" gives 1, and a host with no port gives 0. A non-numeric
     * port makes parseInt throw, which gives 2.
     */
    public static int getProxyStatus(Context context) {
        int proxy = 1;  //0->none, 1->proxy set, 2->error
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                String proxyHost = System.getProperty("http.proxyHost");

                String portString = System.getProperty("http.proxyPort");
                int proxyPort = (portString != null ? Integer.parseInt(portString) : -1);

                if (TextUtils.isEmpty(proxyHost) || proxyPort == -1) {
                    proxy = 0;
                }
            } else {
                // Older path through android.net.Proxy, where a port of -1 means none is set.
                String proxyHost = android.net.Proxy.getHost(context);
                int proxyPort = android.net.Proxy.getPort(context);
                if (TextUtils.isEmpty(proxyHost) || proxyPort == -1) {
                    proxy = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            proxy = 2;
        }

        return proxy;
    }

    /**
     * Returns 1 at the first interface that is up, has addresses and is named exactly tun0 or
     * ppp0, so names such as tun1 are not counted. Any error gives 2, even after part of the scan.
     */
    public static int hasVpnInterface() {
        int vpn = 0;    //0->none, 1->vpn, 2->error

        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            if (nifs != null) {
                while (nifs.hasMoreElements()) {

                    NetworkInterface nif = nifs.nextElement();

                    // Only interfaces that are up and have addresses count
                    if (nif != null && nif.isUp() && nif.getInterfaceAddresses().size() != 0) {
                        String name = nif.getName();

                        // tun0 and ppp0 are treated as VPN interfaces
                        if ("tun0".equals(name) || "ppp0".equals(name)) {
                            vpn = 1;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            vpn = 2;
        }

        return vpn;
    }

    public static String getConfigVersion(Context context) {
        return PrefsStore.getString(context, "configVersion", "");
    }

    public static void setConfigVersion(Context context, String version) {
        PrefsStore.putString(context, "configVersion", version);
    }

    // serverTime: time reported by the server
    public static void saveSyncTimes(Context context, long serverTime) {
        // A zero or negative server time leaves the previous values in place. Otherwise all three
        // values are written together, so server time, wall clock and boot clock stay a matched
        // set taken at one moment.
        if (serverTime > 0) {
            DeviceUtils.setServerTime(context, serverTime);
            DeviceUtils.setSystemTime(context, System.currentTimeMillis());
            DeviceUtils.recordElapsedTime(context);
        }
    }
}
