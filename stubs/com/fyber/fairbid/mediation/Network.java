// Stand-in for the FairBid SDK's Network (outside code, not served): the networks named in this app, with their adapter classes.
package com.fyber.fairbid.mediation;

public enum Network {
    FYBERMARKETPLACE("fyber_marketplace", "Fyber Marketplace", null),
    ADCOLONY("adcolony", "AdColony", "com.fyber.fairbid.sdk.adcolony.AdColonyAdapter"),
    MINTEGRAL("mintegral", "Mintegral", "com.fyber.fairbid.sdk.adcolony.MintegralAdapter"),
    IRONSOURCE("ironsource", "ironSource", "com.fyber.fairbid.sdk.adcolony.IronSourceAdapter"),
    FACEBOOK("facebook", "Facebook", null),
    TAPJOY("tapjoy", "Tapjoy", null);

    private final String canonicalName;
    private final String marketingName;
    /**
     * Null for a network whose adapter is not bundled in this app.
     */
    public final String adapterClassName;

    Network(String canonicalName, String marketingName, String adapterClassName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
        this.adapterClassName = adapterClassName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getMarketingName() {
        return marketingName;
    }

    public static Network fromName(String canonicalName) {
        for (Network network : values()) {
            if (network.canonicalName.equals(canonicalName)) {
                return network;
            }
        }
        return null;
    }
}
