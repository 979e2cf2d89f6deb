/*
 * Decides whether an install came from a promotion by combining three sources. The first is the
 * install referrer, fetched through the install-referrer client library and kept in private
 * preferences. The second is Adjust attribution saved by MyApp, and the third is the referer_yes
 * config JSON in Prefs. requestInstallReferrer runs at startup and fetches the referrer only when
 * com.android.vending reports a high enough version code and nothing is stored yet. checkPromotion
 * tries the sources in that order and returns false only when all three fail. Referrer strings are
 * URL-decoded, split into key/value pairs and judged by which tracking keys they contain.
 */
package org.talmetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.javascript.MyApp;
import org.json.JSONObject;

public class PromotionChecker {
    /**
     * Looked up once per process and reused; -1 when the package is missing or the lookup fails.
     */
    private static Integer playVersionCode;
    public PromotionChecker() {
    }

    public static void requestInstallReferrer(final Context context) {
        final Context appContext = context.getApplicationContext();
        if (playVersionCode == null) {
            playVersionCode = getVersionCode(appContext, "com.android.vending");
        }
        int playCode = playVersionCode;

        // Version codes below this threshold, including -1, are reported as
        // install_referrer_fail_version, and no connection is attempted.
        if (playCode < 80837300) {
            reportVersionFail(appContext, Integer.toString(playCode));
        } else {
            // Skips the request when a referrer is already stored (or, in debuggable builds,
            // supplied by the debug file), so a successful fetch is not repeated on later
            // launches.
            String storedReferrer = getStoredReferrer(appContext);
            if (TextUtils.isEmpty(storedReferrer)) {
                try {
                    // Exceptions from building the client or starting the connection are reported
                    // as install_referrer_fail with the exception message.
                    final InstallReferrerClient client = InstallReferrerClient.newBuilder(appContext).build();
                    client.startConnection(new InstallReferrerStateListener() {
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            // Response codes other than OK are dropped and leave nothing stored,
                            // so the next launch tries again; the connection is ended either way.
                            switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    // An exception thrown here is reported with its message, and
                                    // nothing is saved, so the next launch tries again.
                                    ReferrerDetails details = client.getInstallReferrer();
                                    if (details != null) {
                                        // Saved before reporting, so getStoredReferrer finds it on
                                        // later launches.
                                        saveReferrerDetails(appContext, details);
                                        reportReferrerOk(appContext, details.getInstallReferrer());
                                    } else {
                                        reportReferrerFail(appContext, "empty");
                                    }
                                } catch (Exception e) {
                                    reportReferrerFail(appContext, e.getMessage());
                                }
                                break;
                            default:
                                break;
                            }
                            client.endConnection();
                        }

                        public void onInstallReferrerServiceDisconnected() {
                        }
                    });
                } catch (Exception e) {
                    reportReferrerFail(appContext, e.getMessage());
                }
            }
        }
    }

    /**
     * Requires AppConfig.appContext, which MyApp sets at startup. Returns true when the stored
     * referrer (or, if that is empty, the one saved by saveReferrer) is a campaign, else when
     * MyApp.adjustOk is true, else when the saved referer_yes JSON has enable true. For example,
     * no referrer, organic Adjust and {"enable":true} give true and log promotion_succ_config.
     */
    public static boolean checkPromotion() {
        boolean result = true;
        final boolean isReferrerCampaign = isReferrerCampaign(getStoredReferrer(AppConfig.appContext), getSavedReferrer());
        if (isReferrerCampaign) {
            AnalyticsLogger.logEvent("promotion_succ_referrer");
        } else if (MyApp.adjustOk()) {
            AnalyticsLogger.logEvent("promotion_succ_adjust");
        } else {
            final String refererYesJson = Prefs.load("referer_yes");
            boolean enable = false;
            if (!TextUtils.isEmpty(refererYesJson)) {
                try {
                    final JSONObject json = new JSONObject(refererYesJson);
                    // getBoolean throws when the key is missing or not convertible to a boolean;
                    // the catch leaves enable false, so that case counts as a failure.
                    enable = json.getBoolean("enable");
                    if (enable) {
                        AnalyticsLogger.logEvent("promotion_succ_config");
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }
            if (!enable) {
                AnalyticsLogger.logEvent("promotion_fail");
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns -1 when the package is not installed or the lookup throws.
     */
    private static int getVersionCode(Context context, String packageName) {
        int result = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            result = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the raw value, which getSavedReferrer reads back, and logs only the sorted parameter
     * names joined by &, not their values. For example, "utm_source=x&gclid=y" logs key
     * "gclid&utm_source". A null value decodes to an empty map and logs "".
     */
    public static void saveReferrer(String value) {
        getStatePrefs(AppConfig.appContext).edit().putString("referrer", value).apply();

        Map<String, String> params = decodeReferrer(value);
        int len = params.keySet().size();
        String[] keys = new String[len];
        int index = 0;
        for (String key : params.keySet()) {
            keys[(index++)] = key;
        }
        // Sorting gives a stable key string regardless of parse order.
        Arrays.sort(keys);

        StringBuilder key = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            key.append(keys[i]);
            if (i < keys.length - 1) {
                key.append("&");
            }
        }
        final Map<String, Object> extras = new HashMap<>();
        extras.put("key", key.toString());
        AnalyticsLogger.logEventWithParams("referrer", extras);
    }

    private static void saveReferrerDetails(Context context, ReferrerDetails details) {
        if (details != null) {
            // The referrer is written both to the appsflyer-data file under AF_INSTALL_REFERRER
            // and to the state file.
            context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
                    .edit()
                    .putString("AF_INSTALL_REFERRER", details.getInstallReferrer())
                    .apply();
            // The library returns seconds, and they are multiplied by 1000 before saving, so the
            // stored values are milliseconds: 1500 s is stored as 1500000.
            getStatePrefs(context)
                    .edit()
                    .putString("install_referrer", details.getInstallReferrer())
                    .putLong("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds() * 1000L)
                    .putLong("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds() * 1000L)
                    .apply();
        }
    }

    /**
     * Copies chunks until read returns 0 or -1, then decodes all bytes with the given charset.
     * Returns null for a null stream and leaves closing to the caller.
     */
    private static String readStream(InputStream stream, String charset) throws Exception {
        String result = null;
        if (stream != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int len;
            while ((len = stream.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            result = new String(output.toByteArray(), charset);
        }
        return result;
    }

    /**
     * The finally block closes the stream after reading ends, whether readStream returns or
     * throws.
     */
    private static String readFile(File file, String charset) throws Exception {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return readStream(stream, charset);
        } finally {
            stream.close();
        }
    }

    /**
     * Reads a JSON file named sdk_debug_param from the external storage root. A missing file, a
     * read error or invalid JSON all yield null.
     */
    private static JSONObject readDebugParams() {
        JSONObject result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "sdk_debug_param");
            if (file.exists()) {
                String data = readFile(file, "utf-8");
                result = new JSONObject(data);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * optString returns "" for an absent key, so callers must treat empty like missing, as
     * getStoredReferrer does.
     */
    private static String optDebugParam(JSONObject params, String name) {
        if (params == null) {
            return null;
        }
        return params.optString(name);
    }

    /**
     * False for a null context, so no debug override is read then.
     */
    private static boolean isDebuggable(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static SharedPreferences getStatePrefs(Context context) {
        return context.getSharedPreferences("install_referrer_state", Context.MODE_PRIVATE);
    }

    /**
     * In debuggable builds, the debug file's install_referrer overrides the stored value; an empty
     * or missing override falls back to the state preferences. Any Throwable returns whatever was
     * found so far, possibly null.
     */
    private static String getStoredReferrer(Context context) {
        String result = null;
        try {
            if (isDebuggable(context)) {
                JSONObject json = readDebugParams();
                result = optDebugParam(json, "install_referrer");
            }
            if (TextUtils.isEmpty(result)) {
                result = getStatePrefs(context).getString("install_referrer", null);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * The value written by saveReferrer, or "" if it was never saved.
     */
    public static String getSavedReferrer() {
        return getStatePrefs(AppConfig.appContext).getString("referrer", "");
    }

    /**
     * Splits on & and then on =, URL-decoding each key and value. Empty keys are dropped, a key
     * without a value maps to "", and a repeated key overwrites its value but keeps its first
     * position. Only the part before any second = is kept, so "a=b=c" gives a -> b. A decoding
     * error stops parsing and returns the pairs gathered so far.
     */
    private static Map<String, String> parseReferrer(String text) {
        Map<String, String> data = new LinkedHashMap<>();
        try {
            if (text != null) {
                text = text.trim();
            }
            if (text != null && !text.isEmpty()) {
                String[] kvList = text.split("&");
                for (String kv : kvList) {
                    String[] kvPair = kv.split("=");
                    String key = null;
                    String value = null;

                    if (kvPair.length > 0) {
                        key = kvPair[0];
                    }
                    if (kvPair.length > 1) {
                        value = kvPair[1];
                    }

                    if (key != null && !key.isEmpty()) {
                        key = URLDecoder.decode(key, "utf-8");
                        if (value != null) {
                            value = URLDecoder.decode(value, "utf-8");
                            data.put(key, value);
                        } else {
                            data.put(key, "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * A campaign means campaignid or af_siteid has a non-empty value, or at least two of
     * campaignid, ai, gclid and campaigntype are present (even if empty), or pcampaignid is
     * present. For example, "gclid=&ai=1" counts two keys and returns true, while "gclid=x" alone
     * returns false.
     */
    private static boolean isCampaignReferrer(Map<String, String> kvs) {
        boolean result = false;
        if (kvs != null && kvs.size() > 0) {
            if (!TextUtils.isEmpty(kvs.get("campaignid")) || !TextUtils.isEmpty(kvs.get("af_siteid"))) {
                result = true;
            } else {
                int trackCount = 0;
                if (kvs.containsKey("campaignid")) {
                    ++trackCount;
                }
                if (kvs.containsKey("ai")) {
                    ++trackCount;
                }
                if (kvs.containsKey("gclid")) {
                    ++trackCount;
                }
                if (kvs.containsKey("campaigntype")) {
                    ++trackCount;
                }
                if (trackCount >= 2) {
                    result = true;
                }
                if (kvs.containsKey("pcampaignid")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Decodes the whole string once before parseReferrer decodes each part again, so
     * "utm_source%3Dx%26gclid%3Dy" first becomes "utm_source=x&gclid=y". If this first decode
     * fails, for instance on null, the text is parsed as it is.
     */
    private static Map<String, String> decodeReferrer(String text) {
        try {
            text = URLDecoder.decode(text, "utf-8");
        } catch (Exception e) {}
        return parseReferrer(text);
    }

    /**
     * The stored install referrer is used whenever it is non-empty; the saved referrer is checked
     * only when it is null or empty.
     */
    private static boolean isReferrerCampaign(String referrer, String savedReferrer) {
        boolean result = false;
        if (!TextUtils.isEmpty(referrer)) {
            result = isCampaignReferrer(decodeReferrer(referrer));
        } else {
            result = isCampaignReferrer(decodeReferrer(savedReferrer));
        }
        return result;
    }

    /**
     * Logs the raw referrer plus its parameter names, sorted by the TreeMap and joined with ";".
     * Any Throwable is swallowed so reporting cannot break the referrer callback.
     */
    private static void reportReferrerOk(Context context, String referrer) {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("install_referrer", referrer);

            final Map<String, String> kvs = new TreeMap<>(decodeReferrer(referrer));

            params.put("keys", joinIterator(kvs.keySet().iterator(), ";"));
            AnalyticsLogger.logEventWithParams("install_referrer_ok", params);
        } catch (Throwable th) {
        }
    }

    /**
     * reason can be null, for example when an exception carries no message.
     */
    private static void reportReferrerFail(Context context, String reason) {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("reason", reason);
            AnalyticsLogger.logEventWithParams("install_referrer_fail", params);
        } catch (Throwable th) {
        }
    }

    /**
     * version is the decimal text of the version code, "-1" when the package was not found.
     */
    private static void reportVersionFail(Context context, String version) {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("version", version);
            AnalyticsLogger.logEventWithParams("install_referrer_fail_version", params);
        } catch (Throwable th) {
        }
    }

    /**
     * Returns "" for no elements and the first element's text alone for one element; otherwise it
     * joins them with the separator, so a, b, c with ";" give "a;b;c".
     */
    private static String joinIterator(Iterator<?> iterator, String separator) {
        if (!iterator.hasNext()) {
            return "";
        }
        String first = iterator.next().toString();
        if (!iterator.hasNext()) {
            return first;
        }
        StringBuilder buf = new StringBuilder(64).append(first);
        while (iterator.hasNext()) {
            buf.append(separator);
            buf.append(iterator.next());
        }
        return buf.toString();
    }
}
