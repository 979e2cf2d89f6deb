// Stand-in for the FairBid SDK's CachedAd (outside code, not served): a fetched ad ready to be shown.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

public interface CachedAd {
    AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions);

    void setExpiryListener(ExpiryListener expiryListener);

    interface ExpiryListener {
        void onExpired(boolean expired);
    }
}
