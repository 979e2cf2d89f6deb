// Stand-in for the FairBid SDK's DisplayOptions (outside code, not served): what to show, for which placement and network model.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

public final class DisplayOptions {
    private final Constants.AdType adType;
    public final String placementId;
    public final NetworkModel networkModel;

    private DisplayOptions(Builder builder) {
        adType = builder.adType;
        placementId = builder.placementId;
        networkModel = builder.networkModel;
    }

    public static Builder builder(Constants.AdType adType) {
        return new Builder(adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public static final class Builder {
        private final Constants.AdType adType;
        public String placementId;
        public NetworkModel networkModel;

        Builder(Constants.AdType adType) {
            this.adType = adType;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
