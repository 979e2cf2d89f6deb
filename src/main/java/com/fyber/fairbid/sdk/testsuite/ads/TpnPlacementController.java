/*
 * Manages the placements configured for one network adapter in the test suite and lets the UI
 * fetch and show ads on them. refreshPlacements runs at construction and again on each mediate
 * endpoint update. It splits the adapter's placement ids into traditional and programmatic lists,
 * attaches the cached configuration's placement, ad unit and extras to the programmatic ones, and
 * posts both lists to MessageDispatcher. fetch passes traditional ids straight to the adapter,
 * while programmatic ids wait for the configuration and go through ConfigLoadCallback's auction.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.testsuite.messages.MessageDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class TpnPlacementController {

    /**
     * Two shared threads for all controllers; they run the configuration listener and the auction
     * callbacks. The listener's auction waits for its HTTP request, which runs on the other thread.
     */
    static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    /**
     * Registered as an update listener in the constructor, so each configuration update rebuilds
     * both lists.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            TpnPlacementController.this.refreshPlacements();
        }
    };
    final NetworkAdapter adapter;
    /**
     * Both lists start empty, and refreshPlacements replaces each with a whole new list rather
     * than changing it in place.
     */
    private List<PlacementMetadata> mediatedPlacements = Collections.emptyList();
    private List<PlacementMetadata> programmaticPlacements = Collections.emptyList();

    private TpnPlacementController(NetworkAdapter adapter) {
        this.adapter = adapter;
        // refreshPlacements blocks on the configuration cache future, so construction can wait
        // until the configuration has loaded.
        refreshPlacements();
        MediationManager.getInstance().mediateEndpointRequester.addUpdateListener(this.refreshRunnable);
    }

    /**
     * Looks up the registered NetworkInfo by canonical name and creates a fresh adapter from its
     * adapter class.
     */
    public static TpnPlacementController create(@NonNull String canonicalName) {
        return new TpnPlacementController(NetworkAdapter.createAdapterFromKlass(NetworkRegistry.getInstance().getNetworkInfo(canonicalName).adapterClass));
    }

    private void refreshPlacements() {
        AdapterConfiguration configuration = this.adapter.getConfiguration();
        boolean isSupportedByPartner = NetworkSupportChecker.isSupported(this.adapter.getNetwork());
        // Without an adapter configuration nothing changes: the previous lists stay and no
        // messages are sent.
        if (configuration != null) {
            // Ids are gathered in rewarded, interstitial, banner order, and an id listed under two
            // ad types yields two entries.
            List<PlacementMetadata> allPlacements = new ArrayList<>();
            for (String id : configuration.placementIds.rewarded) {
                allPlacements.add(new PlacementMetadata(id, Constants.AdType.REWARDED));
            }
            for (String id : configuration.placementIds.interstitial) {
                allPlacements.add(new PlacementMetadata(id, Constants.AdType.INTERSTITIAL));
            }
            for (String id : configuration.placementIds.banner) {
                allPlacements.add(new PlacementMetadata(id, Constants.AdType.BANNER));
            }
            List<PlacementMetadata> tpnPlacements = new ArrayList<>();
            List<PlacementMetadata> mpnPlacements = new ArrayList<>();
            for (PlacementMetadata placement : allPlacements) {
                // Traditional ids keep the default placement and ad unit from the two-argument
                // constructor.
                if (configuration.placementIds.isProgrammatic(placement.placementId)) {
                    mpnPlacements.add(placement);
                } else {
                    tpnPlacements.add(placement);
                }
            }
            // Each map is keyed by network instance id. A later duplicate instance id overwrites
            // an earlier one.
            Map<String, Placement> placementsPerId = new HashMap<>();
            Map<String, AdUnit> adUnitsPerId = new HashMap<>();
            Map<String, Map<String, Object>> extrasPerNetwork = new HashMap<>();
            try {
                // get blocks the calling thread until the cached configuration is available.
                for (Placement placement : MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture.get().getMediateResponseParser().placements.values()) {
                    for (AdUnit adUnit : placement.adUnits) {
                        for (NetworkModel network : adUnit.networks) {
                            placementsPerId.put(network.instanceId, placement);
                            adUnitsPerId.put(network.instanceId, adUnit);
                            extrasPerNetwork.put(network.instanceId, network.extras);
                        }
                    }
                }
                // enrich the programmatic placements with their placement, ad unit and network data
                for (int i = 0; i < mpnPlacements.size(); i++) {
                    PlacementMetadata placement = mpnPlacements.get(i);
                    // For example, a programmatic id "abc" that matches no instanceId gets a null
                    // placement, ad unit and extras. Here enabled carries the partner support
                    // check instead of true.
                    mpnPlacements.set(i, new PlacementMetadata(placement.placementId, placement.adType, placementsPerId.get(placement.placementId), adUnitsPerId.get(placement.placementId), extrasPerNetwork.get(placement.placementId), isSupportedByPartner));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            this.mediatedPlacements = tpnPlacements;
            this.programmaticPlacements = mpnPlacements;
            // message 4 carries the traditional placements, message 5 the programmatic ones
            Message traditionalMessage = MessageDispatcher.handler.obtainMessage(4);
            // Each message pairs the adapter's marketing name with a read-only view of the new
            // list.
            traditionalMessage.obj = new Pair(this.adapter.getMarketingName(), Collections.unmodifiableList(this.mediatedPlacements));
            MessageDispatcher.handler.sendMessage(traditionalMessage);
            Message programmaticMessage = MessageDispatcher.handler.obtainMessage(5);
            programmaticMessage.obj = new Pair(this.adapter.getMarketingName(), Collections.unmodifiableList(this.programmaticPlacements));
            MessageDispatcher.handler.sendMessage(programmaticMessage);
        }
    }

    /**
     * Linear search by exact id that returns the first match, or null.
     */
    private PlacementMetadata findTraditionalPlacement(@NonNull String placementId) {
        for (PlacementMetadata placement : this.mediatedPlacements) {
            if (placementId.equals(placement.placementId)) {
                return placement;
            }
        }
        return null;
    }

    private PlacementMetadata findProgrammaticPlacement(String placementId) {
        for (PlacementMetadata placement : this.programmaticPlacements) {
            if (placementId.equals(placement.placementId)) {
                return placement;
            }
        }
        return null;
    }

    public final SettableFuture<FetchResult> fetch(@NonNull String placementId) {
        PlacementMetadata placementMetadata = findTraditionalPlacement(placementId);
        // Traditional ids are fetched by the adapter with only the canonical name, ad type and
        // placement id set.
        if (placementMetadata != null) {
            FetchOptions.Builder builder = FetchOptions.builder(this.adapter.getCanonicalName(), placementMetadata.adType);
            builder.placementId = placementMetadata.placementId;
            return this.adapter.fetch(builder.build());
        }
        // Any other id is treated as programmatic. The future is returned at once, and
        // ConfigLoadCallback completes it on the shared executor after the configuration cache
        // future completes.
        PlacementMetadata programmaticPlacement = findProgrammaticPlacement(placementId);
        SettableFuture<FetchResult> future = SettableFuture.create();
        MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture.addListener(new ConfigLoadCallback(this, programmaticPlacement, future), executor);
        return future;
    }

    public final AdDisplay show(@NonNull String placementId) {
        NetworkModel.MediationType type;
        PlacementMetadata placementMetadata = findTraditionalPlacement(placementId);
        // Traditional ids take precedence, and any id not in that list is shown as programmatic.
        if (placementMetadata != null) {
            type = NetworkModel.MediationType.TRADITIONAL_MEDIATION;
        } else {
            placementMetadata = findProgrammaticPlacement(placementId);
            type = NetworkModel.MediationType.PROGRAMMATIC_MEDIATION;
        }
        MediationRequest mediationRequest = new MediationRequest(placementMetadata.adType, placementMetadata.placement.id);
        // Default banner options are attached whatever the ad type.
        mediationRequest.internalBannerOptions = new InternalBannerOptions();
        MediationResult mediationResult = new MediationResult();
        DisplayOptions.Builder builder = DisplayOptions.builder(placementMetadata.adType);
        // Built the same way as in ConfigLoadCallback, but with the chosen mediation type.
        builder.networkModel = new NetworkModel(this.adapter.getCanonicalName(), -1, type, placementMetadata.adUnit.id, placementMetadata.placementId, Collections.emptyList(), placementMetadata.extras, 0.0d);
        return this.adapter.show(mediationRequest, mediationResult, builder.build());
    }

    /**
     * Immutable record of one placement id: its ad type and, for programmatic ids, the placement,
     * ad unit and extras found in the configuration, plus the partner support result.
     */
    public static final class PlacementMetadata {
        final Placement placement;
        public final String placementId;
        final AdUnit adUnit;
        final Map<String, Object> extras;
        public final Constants.AdType adType;
        public final boolean enabled;

        private PlacementMetadata(String placementId, Constants.AdType adType) {
            // Traditional entries get Placement.DEFAULT, AdUnit.DEFAULT, an empty extras map and
            // enabled set to true.
            this(placementId, adType, (byte) 0);
        }

        private PlacementMetadata(String placementId, Constants.AdType adType, byte ignored) {
            this(placementId, adType, Placement.DEFAULT, AdUnit.DEFAULT, Collections.emptyMap(), true);
        }

        private PlacementMetadata(String placementId, Constants.AdType adType, Placement placement, AdUnit adUnit, Map<String, Object> extras, boolean enabled) {
            this.placementId = placementId;
            this.adType = adType;
            this.placement = placement;
            this.adUnit = adUnit;
            this.extras = extras;
            this.enabled = enabled;
        }

        @Override
        public final String toString() {
            return "TPNPlacementMetadata{id='" + this.placementId + '\'' + ", type=" + this.adType + ", placement=" + this.placement + ", adUnit=" + this.adUnit + '}';
        }
    }
}
