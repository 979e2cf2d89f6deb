// Stand-in for the FairBid SDK's MarketplaceAdCallback (outside code, not served): plain; only held for the marketplace adapter.
package com.fyber.fairbid.sdk.ads;

import android.os.Handler;

import com.fyber.fairbid.sdk.placements.AdRequest;

public final class MarketplaceAdCallback {
    final Handler handler;
    final AdRequest request;

    public MarketplaceAdCallback(Handler handler, AdRequest request) {
        this.handler = handler;
        this.request = request;
    }
}
