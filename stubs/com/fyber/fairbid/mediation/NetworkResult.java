// Stand-in for the FairBid SDK's NetworkResult (outside code, not served): the auction's winner, its fetch result and what the exchange said about it.
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.display.DisplayAttempt;
import com.fyber.fairbid.mediation.display.NetworkModel;

public final class NetworkResult {
    private final DisplayAttempt attempt;
    private final FetchResult fetchResult;
    public final TrackingUrls trackingUrls;
    public final double pricingValue;
    public final String demandSource;
    public final String impressionId;
    public final String advertiserDomain;
    public final String creativeId;
    public final String campaignId;

    private NetworkResult(Builder builder) {
        attempt = builder.attempt;
        fetchResult = builder.fetchResult;
        trackingUrls = builder.trackingUrls;
        pricingValue = builder.pricingValue;
        demandSource = builder.demandSource;
        impressionId = builder.impressionId;
        advertiserDomain = builder.advertiserDomain;
        creativeId = builder.creativeId;
        campaignId = builder.campaignId;
    }

    public NetworkModel getNetwork() {
        return attempt.displayOptions.networkModel;
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public static final class Builder {
        private final DisplayAttempt attempt;
        private final FetchResult fetchResult;
        private TrackingUrls trackingUrls;
        private double pricingValue;
        private String demandSource;
        private String impressionId;
        private String advertiserDomain;
        private String creativeId;
        private String campaignId;

        public Builder(DisplayAttempt attempt, FetchResult fetchResult) {
            this.attempt = attempt;
            this.fetchResult = fetchResult;
        }

        public Builder setTrackingUrls(TrackingUrls trackingUrls) {
            this.trackingUrls = trackingUrls;
            return this;
        }

        public Builder setPricingValue(double pricingValue) {
            this.pricingValue = pricingValue;
            return this;
        }

        public Builder setDemandSource(String demandSource) {
            this.demandSource = demandSource;
            return this;
        }

        public Builder setImpressionId(String impressionId) {
            this.impressionId = impressionId;
            return this;
        }

        public Builder setAdvertiserDomain(String advertiserDomain) {
            this.advertiserDomain = advertiserDomain;
            return this;
        }

        public Builder setCreativeId(String creativeId) {
            this.creativeId = creativeId;
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public NetworkResult build() {
            return new NetworkResult(this);
        }
    }
}
