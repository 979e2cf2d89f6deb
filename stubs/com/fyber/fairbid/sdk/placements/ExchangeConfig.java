// Stand-in for the FairBid SDK's ExchangeConfig (outside code, not served): where the auction is sent and with which settings.
package com.fyber.fairbid.sdk.placements;

import java.util.Map;

public class ExchangeConfig {
    /**
     * Null when the configuration names no endpoint; the fairbid.exchange.endpoint property then
     * has to.
     */
    public final String endpoint;
    public final Map<String, Object> settings;

    public ExchangeConfig(String endpoint, Map<String, Object> settings) {
        this.endpoint = endpoint;
        this.settings = settings;
    }
}
