// Stand-in for the FairBid SDK's MediationManager (outside code, not served): holds the app context and the mediation configuration requester.
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;

public final class MediationManager {
    private static final MediationManager INSTANCE = new MediationManager();

    public final MediateEndpointRequester mediateEndpointRequester = new MediateEndpointRequester();
    /**
     * Set when the SDK starts.
     */
    public volatile ContextReference contextRef;

    public static MediationManager getInstance() {
        return INSTANCE;
    }
}
