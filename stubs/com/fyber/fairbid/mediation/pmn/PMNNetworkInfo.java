// Stand-in for the FairBid SDK's PMNNetworkInfo (outside code, not served): a programmatic bidder as sent in the auction request.
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;

public final class PMNNetworkInfo {
    public final String networkName;
    public final Constants.AdType adType;
    public final String appId;
    public final String placementId;
    public final String token;

    public PMNNetworkInfo(String networkName, Constants.AdType adType, String appId, String placementId, String token) {
        this.networkName = networkName;
        this.adType = adType;
        this.appId = appId;
        this.placementId = placementId;
        this.token = token;
    }
}
