// Stand-in for the FairBid SDK's AdUnit (outside code, not served): a waterfall's networks; an ExchangeConfig with no endpoint of its own.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AdUnit extends ExchangeConfig {
    public static final AdUnit DEFAULT = new AdUnit("default", -1, Collections.emptyList(),
            Collections.<NetworkModel>emptyList(), Collections.<String, Object>emptyMap());

    public final String name;
    public final int id;
    public final List<NetworkModel> networks;

    /**
     * rules: the ad unit's waterfall rules; none are applied here.
     */
    public AdUnit(String name, int id, List<?> rules, List<NetworkModel> networks, Map<String, Object> settings) {
        super(null, settings);
        this.name = name;
        this.id = id;
        this.networks = networks;
    }

    @Override
    public String toString() {
        return "AdUnit{" + name + ", id=" + id + "}";
    }
}
