// Stand-in for the FairBid SDK's FetchFailure (outside code, not served): why a fetch failed.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

public final class FetchFailure {
    public final RequestFailure errorType;
    public final String message;

    public FetchFailure(RequestFailure errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    @Override
    public String toString() {
        return errorType + ": " + message;
    }
}
