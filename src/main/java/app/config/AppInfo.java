/*
 * Holds one snapshot of app, device, SDK, attribution and timing values in public mutable fields,
 * and toJson turns them into a JSONObject under short wire keys. Callers fill the fields directly;
 * nothing here checks or defaults them. Unset numbers go out as zero. A null string field is left
 * out of the JSON, because JSONObject.put with a null value removes the key instead of storing it.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public String pubId;
    public String moduleId;
    public String packageName;
    public int versionCode;
    public String versionName;
    public long firstInstallTime;
    public long lastUpdateTime;
    public String installer;
    public String androidId;
    public String advertisingId;
    public String osVersion;
    public int osSdkLevel;
    public String brand;
    public String model;
    public int sdkVersionCode;
    public String sdkVersionName;
    public String referrer;
    public String installReferrer;
    public String locale;
    public int bucketId;
    public String configVersion;
    public String timeZone;
    public long timestamp;
    public long eventTimestamp;
    public long lastTimestamp;
    public long lastEventTimestamp;
    public int adBanned;
    public long lastServerTime;
    public long lastDayAdShowTime;
    public long lastDayAdClickTime;
    public int rootStatus;
    public String gdprConsent;
    public int proxyStatus;
    public int vpnStatus;


    /**
     * Each field goes under its own key, so the key strings are the contract with the receiver:
     * renaming a Java field changes nothing on the wire, but editing a key string does. If any put
     * throws, the error is printed and the object built so far is returned, so the result can lack
     * the keys after the failing one.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("pubid", pubId);
            json.put("moduleid", moduleId);
            json.put("pkg", packageName);
            json.put("vercode", versionCode);
            json.put("vername", versionName);
            json.put("first_install", firstInstallTime);
            json.put("last_update", lastUpdateTime);
            json.put("installer", installer);
            json.put("android_id", androidId);
            json.put("gaid", advertisingId);
            json.put("os_ver", osVersion);
            json.put("os_sdk", osSdkLevel);
            json.put("brand", brand);
            json.put("model", model);
            json.put("sdk_vercode", sdkVersionCode);
            json.put("sdk_vername", sdkVersionName);
            json.put("referrer", referrer);
            json.put("install_referrer", installReferrer);
            json.put("lc", locale);
            json.put("bid", bucketId);
            json.put("config_version", configVersion);
            json.put("tzone", timeZone);
            json.put("ts", timestamp);
            json.put("ets", eventTimestamp);
            json.put("lts", lastTimestamp);
            json.put("lets", lastEventTimestamp);
            json.put("lsts", lastServerTime);
            json.put("rt", rootStatus);
            json.put("gdpr", gdprConsent);
            json.put("proxy", proxyStatus);
            json.put("vpn", vpnStatus);
            json.put("last_day_ad_show", lastDayAdShowTime);
            json.put("last_day_ad_click", lastDayAdClickTime);
            json.put("ad_banned", adBanned);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
