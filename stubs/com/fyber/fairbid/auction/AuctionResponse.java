// Stand-in for the FairBid SDK's AuctionResponse (outside code, not served): the exchange's JSON reply and its headers.
package com.fyber.fairbid.auction;

import org.json.JSONObject;

import java.util.Map;

public final class AuctionResponse {
    public final JSONObject body;
    public final Map<String, String> headers;

    public AuctionResponse(JSONObject body, Map<String, String> headers) {
        this.body = body;
        this.headers = headers;
    }
}
