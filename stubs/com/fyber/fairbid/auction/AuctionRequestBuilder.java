// Stand-in for the FairBid SDK's AuctionRequestBuilder (outside code, not served): builds the auction request JSON sent to the exchange.
package com.fyber.fairbid.auction;

import android.content.pm.PackageManager;
import android.os.Build;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.sdk.placements.AdRequest;
import com.fyber.fairbid.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AuctionRequestBuilder {
    public final JSONObject json = new JSONObject();
    private ContextReference contextReference;

    public AuctionRequestBuilder withContext(ContextReference contextReference) {
        this.contextReference = contextReference;
        return this;
    }

    public AuctionRequestBuilder addAppInfo() {
        JSONObject app = new JSONObject();
        if (contextReference != null) {
            String packageName = contextReference.getApp().getPackageName();
            put(app, "bundle", packageName);
            try {
                put(app, "version", contextReference.getApp().getPackageManager().getPackageInfo(packageName, 0).versionName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return put(json, "app", app);
    }

    public AuctionRequestBuilder addDeviceInfo() {
        JSONObject device = new JSONObject();
        put(device, "os", "android");
        put(device, "os_version", Build.VERSION.RELEASE);
        put(device, "model", Build.MODEL);
        put(device, "locale", Locale.getDefault().toString());
        return put(json, "device", device);
    }

    public AuctionRequestBuilder addUserInfo() {
        JSONObject user = new JSONObject();
        put(user, "gender", UserInfo.getGender().name().toLowerCase(Locale.ENGLISH));
        put(user, "age", UserInfo.getAgeFromBirthdate());
        return put(json, "user", user);
    }

    /**
     * No consent or privacy signal is set in this app, so the object stays empty.
     */
    public AuctionRequestBuilder addPrivacyInfo() {
        return put(json, "regs", new JSONObject());
    }

    /**
     * The exchange's settings, overridden by the placement's.
     */
    public AuctionRequestBuilder addSettings(Map<String, Object> placementSettings, Map<String, Object> exchangeSettings) {
        Map<String, Object> settings = new HashMap<>();
        if (exchangeSettings != null) {
            settings.putAll(exchangeSettings);
        }
        if (placementSettings != null) {
            settings.putAll(placementSettings);
        }
        return put(json, "settings", new JSONObject(settings));
    }

    public AuctionRequestBuilder addRequest(AdRequest request, List<NetworkModel> networks, Map<String, Object> extras,
                                            List<PMNNetworkInfo> bidders) {
        JSONObject placement = new JSONObject();
        put(placement, "placement_id", request.placementId);
        put(placement, "ad_type", String.valueOf(request.placement.adType).toLowerCase(Locale.ENGLISH));
        put(placement, "ad_unit_id", request.getAdUnitId());
        put(json, "request", placement);

        JSONArray networkArray = new JSONArray();
        for (NetworkModel network : networks) {
            JSONObject item = new JSONObject();
            put(item, "name", network.name);
            put(item, "instance_id", network.instanceId);
            put(item, "type", network.type.name().toLowerCase(Locale.ENGLISH));
            networkArray.put(item);
        }
        put(json, "networks", networkArray);

        JSONArray bidderArray = new JSONArray();
        for (PMNNetworkInfo bidder : bidders) {
            JSONObject item = new JSONObject();
            put(item, "network", bidder.networkName);
            put(item, "ad_type", bidder.adType.name().toLowerCase(Locale.ENGLISH));
            put(item, "app_id", bidder.appId);
            put(item, "placement_id", bidder.placementId);
            put(item, "token", bidder.token);
            bidderArray.put(item);
        }
        put(json, "bidders", bidderArray);
        return put(json, "extras", new JSONObject(extras != null ? extras : new HashMap<String, Object>()));
    }

    public AuctionRequestBuilder withDebugInfo() {
        return put(json, "debug", true);
    }

    private AuctionRequestBuilder put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }
}
