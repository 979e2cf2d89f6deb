// Stand-in for the FairBid SDK's ExchangeResponse (outside code, not served): a marketplace reply handed to the winning adapter.
package com.fyber.fairbid.exchange;

import com.fyber.fairbid.auction.AuctionRequestBuilder;
import com.fyber.fairbid.mediation.Network;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import org.json.JSONObject;

import java.util.Map;

public final class ExchangeResponse {
    public final JSONObject auctionJson;
    public final double pricingValue;
    public final String markup;
    public final ReturnedAdType adType;
    public final Map<String, String> headers;
    public final String url;
    /**
     * The waterfall network serving the reply; the marketplace unless the auction names another.
     */
    public final String networkName;

    public ExchangeResponse(JSONObject auctionJson, double pricingValue, String markup, ReturnedAdType adType,
                            Map<String, String> headers, AuctionRequestBuilder requestBuilder, String url) {
        this.auctionJson = auctionJson;
        this.pricingValue = pricingValue;
        this.markup = markup;
        this.adType = adType;
        this.headers = headers;
        this.url = url;
        this.networkName = auctionJson.optString("network", Network.FYBERMARKETPLACE.getCanonicalName());
    }
}
