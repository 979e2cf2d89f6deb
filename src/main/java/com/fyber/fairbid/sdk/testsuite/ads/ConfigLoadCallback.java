/*
 * Completes a test-suite fetch for a programmatic placement once the mediation configuration has
 * loaded. onComplete receives the configuration or its failure, wraps the placement's data and the
 * controller's adapter into an ad unit that holds a single network, and runs an auction on it
 * through AuctionAgent. PlacementFetchCallback receives the auction's result and settles the same
 * future. The caller's future therefore ends with the configuration error, a missing-ad-unit
 * error, or the auction outcome.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import com.fyber.fairbid.auction.AuctionAgent;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ClassChecker;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.AdUnitIds;
import com.fyber.fairbid.sdk.placements.AuctionSettings;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.sdk.testsuite.ads.TpnPlacementController.PlacementMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds the future returned by TpnPlacementController.fetch. The fields are package-visible so
 * PlacementFetchCallback can reach the future through this object.
 */
final class ConfigLoadCallback implements SettableFuture.Listener {
    final SettableFuture future;
    final PlacementMetadata placementMetadata;
    final TpnPlacementController controller;

    ConfigLoadCallback(TpnPlacementController controller, PlacementMetadata placementMetadata, SettableFuture future) {
        this.controller = controller;
        this.placementMetadata = placementMetadata;
        this.future = future;
    }

    @Override
    public final void onComplete(Object mediationConfig, Throwable t) {
        // A failed configuration load fails the fetch at once, and no auction is attempted.
        if (t != null) {
            this.future.setException(t);
            return;
        }
        // A programmatic id that matched no network instance has no ad unit to auction for.
        if (this.placementMetadata.adUnit == null) {
            this.future.setException(new IllegalStateException("No ad unit for placement " + this.placementMetadata.placementId));
            return;
        }
        // run a single-network auction for the programmatic placement
        List<NetworkModel> networks = Collections.singletonList(new NetworkModel(this.controller.adapter.getCanonicalName(), -1, NetworkModel.MediationType.PROGRAMMATIC_MEDIATION, this.placementMetadata.adUnit.id, this.placementMetadata.placementId, Collections.emptyList(), this.placementMetadata.extras, 0.0d));
        // AdUnitIds starts from the placement and the configuration's adapter pool, and its
        // networks are replaced by the one-element list before build.
        AdUnitIds.Builder adUnitIdsBuilder = new AdUnitIds.Builder(this.placementMetadata.placement, ((MediationConfig) mediationConfig).getAdapterPool(), MediationManager.getInstance().mediateEndpointRequester.impressionsStore);
        adUnitIdsBuilder.networks = networks;
        AdUnitIds adUnitIds = adUnitIdsBuilder.build();
        Placement placement = this.placementMetadata.placement;
        AdUnit adUnit = this.placementMetadata.adUnit;
        // Keeps the matched ad unit's name, id and settings, but passes an empty first list and
        // only the single network, so other networks configured for that unit are left out.
        AdUnit singleNetworkAdUnit = new AdUnit(adUnit.name, adUnit.id, Collections.emptyList(), networks, adUnit.settings);
        Map<String, Object> mediationProperties = ((MediationConfig) mediationConfig).getMediateResponseParser().properties;
        AdapterPool adapterPool = ((MediationConfig) mediationConfig).getAdapterPool();
        // The auction runs with a test-suite pause signal, and its result future notifies
        // PlacementFetchCallback on the shared executor.
        new AuctionAgent(true, AuctionSettings.DEFAULT, adUnitIds, placement, singleNetworkAdUnit, mediationProperties, adapterPool, new PauseSignal("test suite"), TpnPlacementController.executor, MediationManager.getInstance().contextRef, new ClassChecker.DefaultChecker()).requestAd(new PlacementRequest(this.placementMetadata.placement, new MediationRequest(this.placementMetadata.adType, this.placementMetadata.placement.id))).addListener(new PlacementFetchCallback(this), TpnPlacementController.executor);
    }
}
