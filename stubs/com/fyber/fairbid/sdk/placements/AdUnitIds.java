// Stand-in for the FairBid SDK's AdUnitIds (outside code, not served): a Waterfall built for one placement.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.Collections;
import java.util.List;

public final class AdUnitIds extends Waterfall {

    AdUnitIds(List<NetworkModel> networkModels) {
        super(networkModels);
    }

    public static final class Builder {
        public List<NetworkModel> networks = Collections.emptyList();

        /**
         * The placement, pool and impression store are what the SDK orders a waterfall by; the
         * networks are taken as given here.
         */
        public Builder(Placement placement, AdapterPool adapterPool, Object impressionsStore) {
        }

        public AdUnitIds build() {
            return new AdUnitIds(networks);
        }
    }
}
