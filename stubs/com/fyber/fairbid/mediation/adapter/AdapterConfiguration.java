// Stand-in for the FairBid SDK's AdapterConfiguration (outside code, not served): a network's credentials and placements from the mediation configuration.
package com.fyber.fairbid.mediation.adapter;

import java.util.Map;

public final class AdapterConfiguration {
    private final Map<String, String> values;
    public final AdConfiguration adConfiguration;
    /**
     * Another name for adConfiguration.
     */
    public final AdConfiguration placementIds;

    public AdapterConfiguration(Map<String, String> values, AdConfiguration adConfiguration) {
        this.values = values;
        this.adConfiguration = adConfiguration;
        this.placementIds = adConfiguration;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public boolean isProgrammatic(String placementId) {
        return adConfiguration.isProgrammatic(placementId);
    }
}
