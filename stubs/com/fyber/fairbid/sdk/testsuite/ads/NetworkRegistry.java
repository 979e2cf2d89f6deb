// Stand-in for the FairBid SDK's test-suite NetworkRegistry (outside code, not served): a NetworkInfo for each network whose adapter is bundled.
package com.fyber.fairbid.sdk.testsuite.ads;

import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

public final class NetworkRegistry {
    private static final NetworkRegistry INSTANCE = new NetworkRegistry();

    public static NetworkRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the network is unknown or its adapter is not bundled.
     */
    @SuppressWarnings("unchecked")
    public NetworkInfo getNetworkInfo(String canonicalName) {
        Network network = Network.fromName(canonicalName);
        if (network == null || network.adapterClassName == null) {
            return null;
        }
        try {
            Class<? extends NetworkAdapter> adapterClass = (Class<? extends NetworkAdapter>) Class.forName(network.adapterClassName);
            // A bare adapter only answers for its icon.
            int iconResId = adapterClass.getDeclaredConstructor().newInstance().getIconResource();
            return new NetworkInfo(NetworkSupportChecker.isSupported(network), network, canonicalName, adapterClass,
                    iconResId, network.getMarketingName());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
