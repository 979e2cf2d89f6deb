// Stand-in for the FairBid SDK's PMNAd (outside code, not served): a programmatic bid won at the exchange.
package com.fyber.fairbid.sdk.ads;

public final class PMNAd {
    public String pmnId;
    /**
     * The markup the exchange returned, which the network loads its ad from.
     */
    public String bid;
    public double pricingValue;
    public String placementId;

    @Override
    public String toString() {
        return "PMNAd{pmnId=" + pmnId + ", placementId=" + placementId + ", pricingValue=" + pricingValue + "}";
    }
}
