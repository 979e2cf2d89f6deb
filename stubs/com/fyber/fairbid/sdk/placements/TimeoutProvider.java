// Stand-in for the FairBid SDK's TimeoutProvider (outside code, not served): the auction's time budget.
package com.fyber.fairbid.sdk.placements;

public interface TimeoutProvider {
    long getTimeoutMillis();
}
