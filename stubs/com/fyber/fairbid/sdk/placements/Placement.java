// Stand-in for the FairBid SDK's Placement (outside code, not served): a placement with its ad units.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Placement {
    public static final Placement DEFAULT = new Placement("0", null, Collections.<String, Object>emptyMap(),
            Collections.<AdUnit>emptyList());

    public final String id;
    public final Constants.AdType adType;
    public final Map<String, Object> settings;
    public final List<AdUnit> adUnits;

    public Placement(String id, Constants.AdType adType, Map<String, Object> settings, List<AdUnit> adUnits) {
        this.id = id;
        this.adType = adType;
        this.settings = settings;
        this.adUnits = adUnits;
    }

    @Override
    public String toString() {
        return "Placement{" + id + ", " + adType + "}";
    }
}
