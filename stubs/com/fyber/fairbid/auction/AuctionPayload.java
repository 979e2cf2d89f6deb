// Stand-in for the FairBid SDK's AuctionPayload (outside code, not served): what one exchange reply says, by its source.
package com.fyber.fairbid.auction;

import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.inneractive.sdk.network.ResponseHeader;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import org.json.JSONObject;

import java.util.Map;

final class AuctionPayload {
    final NetworkModel.Source source;
    final TrackingUrls trackingUrls;
    /**
     * The exchange's session id, which identifies the impression.
     */
    final String impressionId;
    final double pricingValue;
    final String advertiserDomain;
    final String creativeId;
    final String campaignId;
    final String demandSource;
    final boolean hasAd;
    final JSONObject auctionJson;
    final JSONObject pmnJson;
    final ReturnedAdType returnedAdType;
    final TrackingUrls fallbackTrackingUrls;
    final String markup;

    /**
     * The ad type header as a number, or -1 when it is missing or not a number.
     */
    static int readAdType(Map<String, String> headers) {
        try {
            return Integer.parseInt(headers.get(ResponseHeader.AD_TYPE.key).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * No source: the reply's ad type was not understood.
     */
    AuctionPayload() {
        this(null, null, null, 0.0, null, null, null, null, false, null, null, null, null, null);
    }

    AuctionPayload(String sessionId, NetworkModel.Source source, TrackingUrls trackingUrls, double pricingValue) {
        this(sessionId, source, trackingUrls, pricingValue, null, null, null, null, false, null, null, null, null, null);
    }

    AuctionPayload(String sessionId, NetworkModel.Source source, TrackingUrls trackingUrls, String advertiserDomain,
                   String creativeId, String campaignId, String adNetwork, double pricingValue, boolean hasAd,
                   JSONObject auctionJson, ReturnedAdType returnedAdType, TrackingUrls fallbackTrackingUrls, String markup) {
        this(sessionId, source, trackingUrls, pricingValue, advertiserDomain, creativeId, campaignId, adNetwork, hasAd,
                auctionJson, null, returnedAdType, fallbackTrackingUrls, markup);
    }

    AuctionPayload(String sessionId, NetworkModel.Source source, TrackingUrls trackingUrls, JSONObject pmnJson,
                   double pricingValue, boolean hasAd, JSONObject auctionJson, ReturnedAdType returnedAdType,
                   TrackingUrls fallbackTrackingUrls, String markup) {
        this(sessionId, source, trackingUrls, pricingValue, null, null, null, null, hasAd, auctionJson, pmnJson,
                returnedAdType, fallbackTrackingUrls, markup);
    }

    private AuctionPayload(String sessionId, NetworkModel.Source source, TrackingUrls trackingUrls, double pricingValue,
                           String advertiserDomain, String creativeId, String campaignId, String demandSource,
                           boolean hasAd, JSONObject auctionJson, JSONObject pmnJson, ReturnedAdType returnedAdType,
                           TrackingUrls fallbackTrackingUrls, String markup) {
        this.impressionId = sessionId;
        this.source = source;
        this.trackingUrls = trackingUrls;
        this.pricingValue = pricingValue;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.demandSource = demandSource;
        this.hasAd = hasAd;
        this.auctionJson = auctionJson;
        this.pmnJson = pmnJson;
        this.returnedAdType = returnedAdType;
        this.fallbackTrackingUrls = fallbackTrackingUrls;
        this.markup = markup;
    }

    static final class Validation {
        final boolean valid;
        final String message;

        Validation() {
            this.valid = true;
            this.message = null;
        }

        Validation(String message) {
            this.valid = false;
            this.message = message;
        }
    }
}
