// Stand-in for the FairBid SDK's MediateEndpointRequester (outside code, not served): the cached mediation configuration and its update listeners; nothing is requested here.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediateEndpointRequester {
    public volatile SettableFuture<MediationConfig> configurationCacheFuture = SettableFuture.create();
    /**
     * Impressions counted by the SDK; nothing is counted in this app.
     */
    public final Object impressionsStore = new Object();
    private final List<Runnable> updateListeners = new CopyOnWriteArrayList<>();

    public void addUpdateListener(Runnable listener) {
        updateListeners.add(listener);
    }

    /**
     * A newly received configuration completes the cache (or replaces an earlier one) and is
     * announced to the update listeners.
     */
    public void onConfigurationLoaded(MediationConfig config) {
        if (!configurationCacheFuture.set(config)) {
            SettableFuture<MediationConfig> future = SettableFuture.create();
            future.set(config);
            configurationCacheFuture = future;
        }
        for (Runnable listener : updateListeners) {
            listener.run();
        }
    }
}
