// Stand-in for the FairBid SDK's DisplayAttempt (outside code, not served): one adapter's fetch within an auction.
package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

public final class DisplayAttempt {
    public final SettableFuture<FetchResult> fetchFuture;
    public final NetworkAdapter adapter;
    public final DisplayOptions displayOptions;
    public boolean failed;
    public String failureMessage;

    public DisplayAttempt(SettableFuture<FetchResult> fetchFuture, NetworkAdapter adapter, DisplayOptions displayOptions) {
        this.fetchFuture = fetchFuture;
        this.adapter = adapter;
        this.displayOptions = displayOptions;
    }
}
