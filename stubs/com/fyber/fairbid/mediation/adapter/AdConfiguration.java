// Stand-in for the FairBid SDK's AdConfiguration (outside code, not served): a network's placement ids per ad type, and which of them are programmatic.
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AdConfiguration {
    public final List<String> rewarded;
    public final List<String> interstitial;
    public final List<String> banner;
    private final Set<String> programmatic;

    public AdConfiguration(List<String> rewarded, List<String> interstitial, List<String> banner, Set<String> programmatic) {
        this.rewarded = rewarded;
        this.interstitial = interstitial;
        this.banner = banner;
        this.programmatic = programmatic;
    }

    public boolean isProgrammatic(String placementId) {
        return programmatic.contains(placementId);
    }

    public Set<String> getPlacementIdsFor(Constants.AdType... adTypes) {
        Set<String> ids = new LinkedHashSet<>();
        for (Constants.AdType adType : adTypes) {
            ids.addAll(idsOf(adType));
        }
        return ids;
    }

    /**
     * True when at least one of the ad types has a placement. hasPlacements, hasAnyPlacement and
     * hasPlacement are other names for it.
     */
    public boolean hasPlacementsFor(Constants.AdType... adTypes) {
        return !getPlacementIdsFor(adTypes).isEmpty();
    }

    public boolean hasPlacements(Constants.AdType... adTypes) {
        return hasPlacementsFor(adTypes);
    }

    public boolean hasAnyPlacement(Constants.AdType... adTypes) {
        return hasPlacementsFor(adTypes);
    }

    public boolean hasPlacement(Constants.AdType adType) {
        return hasPlacementsFor(adType);
    }

    private List<String> idsOf(Constants.AdType adType) {
        switch (adType) {
            case REWARDED:
                return rewarded;
            case INTERSTITIAL:
                return interstitial;
            case BANNER:
                return banner;
            default:
                return Collections.emptyList();
        }
    }
}
