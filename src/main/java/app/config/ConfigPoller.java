/*
 * Periodically fetches a remote configuration on a background pool and reports progress to a
 * listener on the main thread. start posts a message to a main-looper handler whose handleMessage
 * calls fetchConfig and re-arms itself after refreshIntervalMs, so a new fetch is queued on
 * schedule even if the previous one is still running. Each fetch builds an AppInfo from device and
 * app state, wraps it in a PostRequest, gzips and AES/CBC-encrypts it, posts it, then decrypts the
 * reply and parses it as JSON. configStart, configSuccess and configFail are posted through the
 * handler, while event calls run directly on the worker thread.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ConfigPoller {

    private final Context context;

    private final String url;
    private final String pubId;
    private final String configName;
    /**
     * Delay in milliseconds between the starts of consecutive fetches, not between the end of one
     * and the start of the next.
     */
    private final int refreshIntervalMs;
    private final int sdkVersionCode;
    private final String sdkVersionName;
    private final ConfigListener listener;

    /**
     * Nothing removes pending messages, so every start call adds its own self-repeating chain of
     * what=1 messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            fetchConfig();

            // Scheduled right after fetchConfig hands work to the pool, so the interval counts
            // from queuing, not from completion.
            handler.sendEmptyMessageDelayed(1, refreshIntervalMs);
        }
    };

    public ConfigPoller(Context context, String url, String pubId, String configName,
                        int refreshIntervalMs, int sdkVersionCode, String sdkVersionName, ConfigListener listener) {
        this.context = context;
        this.url = url;
        this.pubId = pubId;
        this.configName = configName;
        this.refreshIntervalMs = refreshIntervalMs;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.listener = listener;
    }

    /**
     * The first fetch runs on the next pass of the main loop, with no initial delay.
     */
    public void start() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns immediately; all network and crypto work happens on a TaskExecutor thread, so it may
     * also be called directly for an extra fetch outside the schedule.
     */
    public void fetchConfig() {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Posted to the same handler as the later success or failure callback, so the
                // main-thread FIFO keeps configStart ahead of it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.configStart();
                    }
                });

                try {
                    PostRequest postRequest = new PostRequest("config/v3/get", buildRequestInfo(context, pubId, configName, sdkVersionName, sdkVersionCode));

                    // Compression must come before encryption, so the server has to decrypt first
                    // and then gunzip; the same key and IV encrypt every request.
                    byte[] request = encryptAes(gzip(postRequest.toString()), BuildInfo.configAesKey, BuildInfo.configAesIv);
                    // Events are reported from the worker thread, unlike the three config
                    // callbacks.
                    listener.event("prepare_load_config_" + configName, null);
                    // Any non-200 reply surfaces as an IOException and ends in the catch branch
                    // below.
                    byte[] response = post(url, request);

                    // The reply is treated as raw AES ciphertext of JSON text, with no gzip layer,
                    // decoded with the platform default charset.
                    String responseStr = decryptAes(response, BuildInfo.configAesKey, BuildInfo.configAesIv);
                    JSONObject resp = new JSONObject(responseStr);
                    final JSONObject data = resp.optJSONObject("data");
                    // Server time and version are stored before the status is checked, so a failed
                    // status still updates them; missing fields give 0 and "" from optLong and
                    // optString.
                    DeviceUtils.saveSyncTimes(context, resp.optLong("server_time"));
                    String configVersion = resp.optString("version");
                    DeviceUtils.setConfigVersion(context, configVersion);

                    // A success without a data object is reported as a failure.
                    if(resp.optString("status").equalsIgnoreCase("success") && data != null) {
                        // The success event fires on the worker thread before configSuccess is
                        // even posted.
                        listener.event("prepare_load_config_" + configName + "_succ", null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.configSuccess(data.toString());
                            }
                        });
                    } else {
                        Map<String, Object> eventData = new HashMap<>();
                        // For a reply with status "error" this records err as "status=error".
                        eventData.put("err", "status=" + resp.optString("status"));
                        listener.event("prepare_load_config_" + configName + "_fail", eventData);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The "notcatch:" prefix separates server-reported failures from
                                // the exception path's "catch:" messages.
                                listener.configFail("notcatch:status=" + resp.optString("status") + " msg=" + resp.optString("msg"));
                            }
                        });
                    }
                } catch (final Throwable e) {
                    // Catches network, crypto and JSON errors alike; a Throwable without a message
                    // yields "catch:null" and a null err value.
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("err", e.getMessage());
                    listener.event("prepare_load_config_" + configName + "_fail", eventData);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.configFail("catch:" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the worker thread and snapshots app, device, locale and clock state at request time;
     * the caller's configName arrives here as moduleId.
     */
    private static AppInfo buildRequestInfo(Context context, String pubId, String moduleId, String sdkVersionName, int sdkVersionCode) {
        AppInfo appInfo = new AppInfo();

        appInfo.pubId = pubId;
        appInfo.moduleId = moduleId;

        appInfo.packageName = DeviceUtils.getAppPackageName(context);
        appInfo.versionCode = DeviceUtils.getAppVersionCode(context);
        appInfo.versionName = DeviceUtils.getAppVersionName(context);

        appInfo.firstInstallTime = DeviceUtils.getFirstInstallTime(context);
        appInfo.lastUpdateTime = DeviceUtils.getLastUpdateTime(context);
        appInfo.installer = DeviceUtils.getInstallerPackage(context);

        appInfo.androidId = DeviceUtils.getAndroidId(context);
        appInfo.advertisingId = DeviceUtils.getAdvertisingId(context);

        appInfo.osVersion = Build.VERSION.RELEASE;
        appInfo.osSdkLevel = Build.VERSION.SDK_INT;

        appInfo.brand = Build.BRAND;
        appInfo.model = Build.MODEL;

        appInfo.sdkVersionName = sdkVersionName;
        appInfo.sdkVersionCode = sdkVersionCode;

        appInfo.referrer = DeviceUtils.getReferrer(context);
        appInfo.installReferrer = DeviceUtils.getInstallReferrer(context);
        appInfo.locale = Locale.getDefault().toString();

        appInfo.bucketId = DeviceUtils.getDebugBucketId(context);
        appInfo.configVersion = DeviceUtils.getConfigVersion(context);

        appInfo.timeZone = TimeZone.getDefault().getID();

        // Current wall-clock and boot-relative times are sent next to previously stored values
        // read back through DeviceUtils.
        appInfo.timestamp = System.currentTimeMillis();
        appInfo.eventTimestamp = SystemClock.elapsedRealtime();
        appInfo.lastTimestamp = DeviceUtils.getSystemTime(context);
        appInfo.lastEventTimestamp = DeviceUtils.getElapsedTime(context);
        appInfo.lastServerTime = DeviceUtils.getServerTime(context);

        // Root status is encoded as 1 for rooted and 0 otherwise.
        appInfo.rootStatus = DeviceUtils.isRooted() ? 1 : 0;
        appInfo.gdprConsent = DeviceUtils.getGdprConsent(context);

        appInfo.proxyStatus = DeviceUtils.getProxyStatus(context);
        appInfo.vpnStatus = DeviceUtils.hasVpnInterface();

        return appInfo;
    }

    /**
     * Returns null for null or empty input; on an exception it returns whatever bytes were already
     * written, which may be an incomplete gzip stream.
     */
    private byte[] gzip(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOut = new GZIPOutputStream(out);
            gzipOut.write(str.getBytes());
            // Closing writes the gzip trailer, so toByteArray must only be read afterwards.
            gzipOut.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * Key and IV arrive as hex strings decoded by HexUtil.fromHex; AES needs a 16, 24 or 32 byte
     * key and a 16 byte IV or init throws.
     */
    private byte[] encryptAes(byte[] data, String key, String iv) throws GeneralSecurityException {
        SecretKeySpec secretKey = new SecretKeySpec(HexUtil.fromHex(key), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(HexUtil.fromHex(iv)));
        return cipher.doFinal(data);
    }

    /**
     * Mirror of encryptAes with the same key and IV; a mismatched key usually fails the padding
     * check and throws.
     */
    private String decryptAes(byte[] data, String key, String iv) throws GeneralSecurityException {
        SecretKeySpec secretKey = new SecretKeySpec(HexUtil.fromHex(key), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(HexUtil.fromHex(iv)));
        return new String(cipher.doFinal(data));
    }

    /**
     * Uses 60 second connect and read timeouts and writes a body only when data is non-empty.
     */
    private byte[] post(String urlstr, byte[] data) throws IOException {
        BufferedReader reader = null;

        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置请求方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            if (data.length > 0) {
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }

            // Only 200 counts as success; a 204, for example, throws "HTTP 204" even though it is
            // a 2xx code.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readBytes(conn.getInputStream());
            }
            throw new IOException("HTTP " + conn.getResponseCode());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 and returns everything collected.
     */
    private byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();

            int length = 0;
            byte[] buffer = new byte[4096];
            while (-1 != (length = is.read(buffer, 0, buffer.length))) {
                os.write(buffer, 0, length);
            }
            return os.toByteArray();
        } finally {
            // Closing the stream hands the kept-alive connection back for the next fetch.
            is.close();
        }
    }
}
