// Stand-in for the FairBid SDK's MediationConfig (outside code, not served): the parsed mediation response and the adapter pool built from it.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.mediation.adapter.AdapterPool;

public final class MediationConfig {
    private final MediateResponseParser mediateResponseParser;
    private final AdapterPool adapterPool;

    public MediationConfig(MediateResponseParser mediateResponseParser, AdapterPool adapterPool) {
        this.mediateResponseParser = mediateResponseParser;
        this.adapterPool = adapterPool;
    }

    public MediateResponseParser getMediateResponseParser() {
        return mediateResponseParser;
    }

    public AdapterPool getAdapterPool() {
        return adapterPool;
    }
}
