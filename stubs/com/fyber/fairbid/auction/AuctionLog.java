// Stand-in for the FairBid SDK's AuctionLog (outside code, not served): debug lines of one auction, prefixed with its placement.
package com.fyber.fairbid.auction;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

final class AuctionLog {
    private final String prefix;

    AuctionLog(String placementId, Constants.AdType adType, AuctionAgent agent) {
        this.prefix = "AuctionAgent [" + placementId + "/" + adType + "] - ";
    }

    void debug(String message, Object... args) {
        Logger.debug(prefix + (args.length == 0 ? message : String.format(message, args)));
    }
}
