// Stand-in for the FairBid SDK's PmnTrackingParams (outside code, not served): plain; extra values attached to a tracked event.
package com.fyber.fairbid.mediation.pmn;

import java.util.Map;

public final class PmnTrackingParams {
    final Map<String, Object> values;

    public PmnTrackingParams(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }
}
