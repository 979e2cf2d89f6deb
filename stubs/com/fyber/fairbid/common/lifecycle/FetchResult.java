// Stand-in for the FairBid SDK's FetchResult (outside code, not served): a fill, or the failure of a fetch.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

public class FetchResult {
    public static final FetchResult NO_FILL = new FetchResult(RequestFailure.NO_FILL, "No fill");

    public final FetchFailure fetchFailure;

    /**
     * A fill.
     */
    protected FetchResult() {
        this.fetchFailure = null;
    }

    public FetchResult(FetchFailure fetchFailure) {
        this.fetchFailure = fetchFailure;
    }

    public FetchResult(RequestFailure requestFailure, String message) {
        this(new FetchFailure(requestFailure, message));
    }

    public boolean isSuccess() {
        return fetchFailure == null;
    }

    @Override
    public String toString() {
        return isSuccess() ? "FetchResult{fill}" : "FetchResult{" + fetchFailure + "}";
    }
}
