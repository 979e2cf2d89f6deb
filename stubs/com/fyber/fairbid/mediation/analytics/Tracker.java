// Stand-in for the FairBid SDK's analytics Tracker (outside code, not served): plain; logs each tracked event under the tag FairBid.
package com.fyber.fairbid.mediation.analytics;

import android.util.Log;

import com.fyber.fairbid.auction.AuctionResponse;
import com.fyber.fairbid.auction.RequestCallback;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PmnTrackingParams;
import com.fyber.fairbid.sdk.placements.AdRequest;
import com.fyber.inneractive.sdk.network.EventType;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private static final String TAG = "FairBid";
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public static Map<String, Object> createBaseParams(String placementId) {
        Map<String, Object> params = new HashMap<>();
        params.put("placement_id", placementId);
        return params;
    }

    public static Map<String, Object> createNetworkParams(NetworkModel model, NetworkAdapter adapter, String placementId) {
        Map<String, Object> params = createBaseParams(placementId);
        params.put("network", model.name);
        params.put("instance_id", model.instanceId);
        return params;
    }

    public static PmnTrackingParams pmnParamsForAdType(Constants.AdType adType) {
        Map<String, Object> values = new HashMap<>();
        values.put("ad_type", adType);
        return new PmnTrackingParams(values);
    }

    public static PmnTrackingParams pmnParamsForResponse(RequestCallback callback) {
        Map<String, Object> values = new HashMap<>();
        values.put("status_code", callback.statusCode);
        return new PmnTrackingParams(values);
    }

    public static void trackEvent(EventType eventType, Map<String, Object> params, PmnTrackingParams pmnParams) {
        Log.d(TAG, "track " + eventType + " " + params + (pmnParams != null ? " " + pmnParams : ""));
    }

    public static void trackAuctionFailure(RequestCallback callback, String reason, AdRequest request) {
        Log.d(TAG, "track auction failure " + reason + " placement=" + request.placementId);
    }

    public static void trackAuctionTimeout(RequestCallback callback, AdRequest request) {
        Log.d(TAG, "track auction timeout placement=" + request.placementId);
    }

    public static void reportAuctionResponse(String networkName, AuctionResponse response) {
        Log.d(TAG, "report auction response to " + networkName + (response == null ? " (none)" : ""));
    }

    public void trackPmnResponseError(NetworkAdapter adapter, String placementId, String message) {
        Log.d(TAG, "track pmn response error placement=" + placementId + " " + message);
    }

    public void trackPmnResponseFailure(NetworkModel model, NetworkAdapter adapter, String placementId, String message) {
        Log.d(TAG, "track pmn response failure " + model.name + " placement=" + placementId + " " + message);
    }

    public void trackPmnLoadFailure(NetworkModel model, NetworkAdapter adapter, String placementId, long latency, String message) {
        Log.d(TAG, "track pmn load failure " + model.name + " placement=" + placementId + " " + message);
    }

    /**
     * Events.track is another name for trackEvent.
     */
    public static final class Events {
        public static void track(EventType eventType, Map<String, Object> params, PmnTrackingParams pmnParams) {
            trackEvent(eventType, params, pmnParams);
        }
    }
}
