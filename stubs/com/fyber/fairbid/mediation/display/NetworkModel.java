// Stand-in for the FairBid SDK's NetworkModel (outside code, not served): one network entry of a waterfall.
package com.fyber.fairbid.mediation.display;

import java.util.List;
import java.util.Map;

public final class NetworkModel {

    /**
     * How a network takes part in mediation. Source is the other name for it.
     */
    public enum MediationType implements Source {
        TRADITIONAL_MEDIATION, PROGRAMMATIC_MEDIATION, FYBER_MARKET_PLACE
    }

    public interface Source {
        MediationType TRADITIONAL_MEDIATION = MediationType.TRADITIONAL_MEDIATION;
        MediationType PROGRAMMATIC_MEDIATION = MediationType.PROGRAMMATIC_MEDIATION;
        MediationType FYBER_MARKET_PLACE = MediationType.FYBER_MARKET_PLACE;
    }

    public final String name;
    public final int id;
    public final MediationType type;
    public final int adUnitId;
    public final String instanceId;
    public final Map<String, Object> extras;
    public final double pricingValue;
    /**
     * Milliseconds the auction waits for this network's fetch.
     */
    public final long fetchTimeout = 10000;

    /**
     * rules: the ad unit's rules for this network; none are applied here.
     */
    public NetworkModel(String name, int id, MediationType type, int adUnitId, String instanceId,
                        List<?> rules, Map<String, Object> extras, double pricingValue) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.adUnitId = adUnitId;
        this.instanceId = instanceId;
        this.extras = extras;
        this.pricingValue = pricingValue;
    }

    /**
     * A model built from the exchange's settings rather than an ad unit (the settings are not
     * read here).
     */
    public NetworkModel(String name, int id, MediationType type, Map<String, Object> settings, String instanceId,
                        List<?> rules, Map<String, Object> extras, double pricingValue) {
        this(name, id, type, -1, instanceId, rules, extras, pricingValue);
    }

    public boolean isProgrammatic() {
        return type == MediationType.PROGRAMMATIC_MEDIATION;
    }

    @Override
    public String toString() {
        return "NetworkModel{" + name + ", " + type + ", instance=" + instanceId + "}";
    }
}
