// Stand-in for the FairBid SDK's AdapterPool (outside code, not served): makes, configures and starts one adapter per configured network, by name.
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.HashMap;
import java.util.Map;

public final class AdapterPool {
    private final ContextReference contextReference;
    private final Map<String, AdapterConfiguration> configurations;
    private final Map<String, NetworkAdapter> adapters = new HashMap<>();

    public AdapterPool(ContextReference contextReference, Map<String, AdapterConfiguration> configurations) {
        this.contextReference = contextReference;
        this.configurations = configurations;
    }

    /**
     * The adapter of a network, made and started on first use; null when the network is not in
     * the configuration or its adapter is not bundled.
     */
    public synchronized NetworkAdapter getAdapter(String canonicalName) {
        NetworkAdapter adapter = adapters.get(canonicalName);
        if (adapter == null) {
            Network network = Network.fromName(canonicalName);
            AdapterConfiguration configuration = configurations.get(canonicalName);
            if (network == null || network.adapterClassName == null || configuration == null) {
                return null;
            }
            try {
                adapter = (NetworkAdapter) Class.forName(network.adapterClassName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Logger.error("AdapterPool - cannot create the adapter for " + canonicalName, e);
                return null;
            }
            adapter.configure(configuration, contextReference);
            adapters.put(canonicalName, adapter);
            adapter.start();
        }
        return adapter;
    }

    /**
     * The pool's adapter of this class, or null.
     */
    public NetworkAdapter getAdapter(Class<? extends NetworkAdapter> adapterClass) {
        for (Network network : Network.values()) {
            if (adapterClass.getName().equals(network.adapterClassName)) {
                return getAdapter(network.getCanonicalName());
            }
        }
        return null;
    }
}
