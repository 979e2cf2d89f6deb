// Stand-in for the FairBid SDK's AuctionSettings (outside code, not served): the auction settings, a TimeoutProvider.
package com.fyber.fairbid.sdk.placements;

public final class AuctionSettings implements TimeoutProvider {
    public static final AuctionSettings DEFAULT = new AuctionSettings(10000);

    private final long timeoutMillis;

    public AuctionSettings(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
