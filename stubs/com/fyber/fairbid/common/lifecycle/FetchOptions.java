// Stand-in for the FairBid SDK's FetchOptions (outside code, not served): what a network adapter is asked to fetch.
package com.fyber.fairbid.common.lifecycle;

import android.text.TextUtils;

import com.fyber.fairbid.exchange.ExchangeResponse;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.ads.MarketplaceAdCallback;
import com.fyber.fairbid.sdk.ads.PMNAd;

public final class FetchOptions {
    private final String networkName;
    private final Constants.AdType adType;
    private final String instanceId;
    private final String placementId;
    private final PMNAd pmnAd;
    public final boolean testMode;
    public final ExchangeResponse exchangeResponse;
    public final MarketplaceAdCallback marketplaceAdCallback;

    private FetchOptions(Builder builder) {
        networkName = builder.networkName;
        adType = builder.adType;
        instanceId = builder.instanceId;
        placementId = builder.placementId;
        pmnAd = builder.pmnAd;
        testMode = builder.testMode;
        exchangeResponse = builder.exchangeResponse;
        marketplaceAdCallback = builder.marketplaceAdCallback;
    }

    public static Builder builder(String networkName, Constants.AdType adType) {
        return new Builder(networkName, adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public PMNAd getPMNAd() {
        return pmnAd;
    }

    /**
     * The network's own id for the ad: the auction puts it in instanceId (placementId then holds
     * the FairBid placement), the test suite puts it in placementId.
     */
    public String getCustomPlacementId() {
        return !TextUtils.isEmpty(instanceId) ? instanceId : placementId;
    }

    @Override
    public String toString() {
        return "FetchOptions{network=" + networkName + ", adType=" + adType + ", id=" + getCustomPlacementId()
                + ", pmn=" + (pmnAd != null) + "}";
    }

    public static final class Builder {
        private final String networkName;
        private final Constants.AdType adType;
        public String instanceId;
        public String placementId;
        public boolean testMode;
        public ExchangeResponse exchangeResponse;
        public MarketplaceAdCallback marketplaceAdCallback;
        public PMNAd pmnAd;

        Builder(String networkName, Constants.AdType adType) {
            this.networkName = networkName;
            this.adType = adType;
        }

        public FetchOptions build() {
            return new FetchOptions(this);
        }
    }
}
