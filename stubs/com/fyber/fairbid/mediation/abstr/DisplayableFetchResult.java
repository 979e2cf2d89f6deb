// Stand-in for the FairBid SDK's DisplayableFetchResult (outside code, not served): a FetchResult that carries the fetched ad.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

public final class DisplayableFetchResult extends FetchResult {
    public final CachedAd cachedAd;

    public DisplayableFetchResult(CachedAd cachedAd) {
        this.cachedAd = cachedAd;
    }

    public DisplayableFetchResult(FetchFailure fetchFailure) {
        super(fetchFailure);
        this.cachedAd = null;
    }
}
