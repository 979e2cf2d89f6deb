// Stand-in for the FairBid SDK's MediateResponseParser (outside code, not served): the placements and SDK properties of the mediation response.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.sdk.placements.Placement;

import java.util.Map;

public final class MediateResponseParser {
    public final Map<String, Placement> placements;
    public final Map<String, Object> properties;

    public MediateResponseParser(Map<String, Placement> placements, Map<String, Object> properties) {
        this.placements = placements;
        this.properties = properties;
    }
}
