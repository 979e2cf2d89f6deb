// Stand-in for the FairBid SDK's AdRequest (outside code, not served): one request for a placement, with what the auction learns about it.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.TrackingUrls;

public class AdRequest {
    public final Placement placement;
    public final String placementId;
    /**
     * A fill already won by the local (traditional) waterfall; none in this app.
     */
    public NetworkResult localTmnResult;
    public volatile TrackingUrls trackingUrls;
    public volatile String impressionId;

    public AdRequest(Placement placement) {
        this.placement = placement;
        this.placementId = placement.id;
    }

    /**
     * The placement's first ad unit, or -1 when it has none.
     */
    public int getAdUnitId() {
        return placement.adUnits.isEmpty() ? -1 : placement.adUnits.get(0).id;
    }

    public boolean hasLocalTmnFill() {
        return localTmnResult != null;
    }

    public void setTrackingUrls(TrackingUrls trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }
}
