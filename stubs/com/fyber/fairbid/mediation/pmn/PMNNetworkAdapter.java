// Stand-in for the FairBid SDK's PMNNetworkAdapter (outside code, not served): an adapter that can bid at the exchange.
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

public abstract class PMNNetworkAdapter extends NetworkAdapter {
    /**
     * What the auction request says about this network as a bidder, or null when it cannot bid.
     */
    public abstract PMNNetworkInfo getPMNNetworkInfo(NetworkModel networkModel, Constants.AdType adType);
}
