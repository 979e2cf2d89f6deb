// Stand-in for the FairBid SDK's MediationRequest (outside code, not served): the ad type and placement asked for.
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;
import com.fyber.fairbid.internal.Constants;

public final class MediationRequest {
    public final Constants.AdType adType;
    public final String placementId;
    public InternalBannerOptions internalBannerOptions;

    public MediationRequest(Constants.AdType adType, String placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }
}
