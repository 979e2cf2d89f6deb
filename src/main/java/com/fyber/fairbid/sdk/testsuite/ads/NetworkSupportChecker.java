/*
 * Answers whether a network is in a fixed, unmodifiable list of two supported partners. Any other
 * value, including null, gives false.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import com.fyber.fairbid.mediation.Network;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NetworkSupportChecker {
    private static final List<Network> supportedNetworks = Collections.unmodifiableList(Arrays.asList(Network.FACEBOOK, Network.TAPJOY));

    public static boolean isSupported(Network network) {
        return supportedNetworks.contains(network);
    }
}
