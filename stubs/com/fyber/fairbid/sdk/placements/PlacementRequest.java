// Stand-in for the FairBid SDK's PlacementRequest (outside code, not served): an AdRequest made from a mediation request.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.request.MediationRequest;

public final class PlacementRequest extends AdRequest {
    public final MediationRequest mediationRequest;

    public PlacementRequest(Placement placement, MediationRequest mediationRequest) {
        super(placement);
        this.mediationRequest = mediationRequest;
    }
}
