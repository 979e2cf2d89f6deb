// Stand-in for the Inneractive (Fyber Marketplace) SDK's ResponseHeader (outside code, not served): the exchange's reply headers.
package com.fyber.inneractive.sdk.network;

public enum ResponseHeader {
    // Keys are written the way Java's HTTP server normalises header names, as the reply's header
    // map is looked up by exact key.
    AD_TYPE("X-ad-type"),
    SESSION_ID("X-session-id"),
    AD_DOMAIN("X-ad-domain"),
    CREATIVE_ID("X-creative-id"),
    CAMPAIGN_ID("X-campaign-id"),
    AD_NETWORK("X-ad-network");

    public final String key;

    ResponseHeader(String key) {
        this.key = key;
    }
}
