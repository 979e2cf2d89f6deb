/*
 * Runs one server-side auction for a placement and turns its reply into a NetworkResult delivered
 * through the shared result future. requestAd arms an overall deadline on that future, gathers
 * programmatic bidder info from the waterfall's adapters, and posts the built request body over
 * HTTP on the executor. It then blocks until the reply arrives or the remaining budget runs out.
 * The reply is classified by an ad type header as a traditional mediation fill, a programmatic
 * fill or an exchange fill, and checked for the keys that kind needs. It is then either answered
 * at once from the request's local fill or handed to an adapter fetch through startNetworkRequest.
 * Every path settles the same result future, and the code relies on setException reporting whether
 * it was the call that settled it.
 */
package com.fyber.fairbid.auction;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.FutureTimeouts;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.exchange.ExchangeResponse;
import com.fyber.fairbid.internal.ClassChecker;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.analytics.Tracker;
import com.fyber.fairbid.mediation.display.DisplayAttempt;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.pmn.PmnTrackingParams;
import com.fyber.fairbid.net.body.RequestBody;
import com.fyber.fairbid.http.HttpClient;
import com.fyber.fairbid.http.HttpRequest;
import com.fyber.fairbid.sdk.ads.MarketplaceAdCallback;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.AdRequest;
import com.fyber.fairbid.sdk.placements.ExchangeConfig;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.TimeoutProvider;
import com.fyber.fairbid.sdk.placements.Waterfall;
import com.fyber.inneractive.sdk.network.EventType;
import com.fyber.inneractive.sdk.network.ResponseHeader;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a single requestAd call (start time, result future, finish time) next to the
 * collaborators passed in; the result field is created once per instance.
 */
public final class AuctionAgent {

    /**
     * Wall-clock milliseconds recorded when requestAd starts; remainingTimeout measures the budget
     * from it, so it must be set before the first remainingTimeout call.
     */
    private long startedAt;
    /**
     * Supplies the total auction budget in milliseconds and is read again on every
     * remainingTimeout call, so the budget used is whatever it returns at that moment.
     */
    private TimeoutProvider timeoutProvider;
    /**
     * Single future shared by every path of the auction: the overall deadline, HTTP failures,
     * validation errors, the local TMN fill and the adapter fetch listener all try to settle it,
     * and requestAd returns it.
     */
    SettableFuture<NetworkResult> result = SettableFuture.create();
    /**
     * Set by a listener on result when it completes with either a value or an exception; stays 0
     * until then.
     */
    public long finishedAt;
    /**
     * Runs the HTTP request, all future listeners and timeout timers, and backs the
     * PausableRunnable that starts the adapter fetch.
     */
    final ScheduledExecutorService executor;
    final Placement placement;
    /**
     * Debug logger tagged with the placement id and ad type.
     */
    final AuctionLog log;
    private ContextReference contextReference;
    /**
     * When true, the builder later handed to ExchangeResponse is the one returned by
     * withDebugInfo.
     */
    private final boolean debugRequest;
    /**
     * Caller-supplied values that addRequest adds to the auction request body.
     */
    private final Map<String, Object> extras;
    private final ExchangeConfig exchangeConfig;
    private final Waterfall waterfall;
    private final ClassChecker.Listener requestListener;
    /**
     * Looked up by network name to find adapters for waterfall models, the marketplace network and
     * the programmatic winner; each caller handles a null return.
     */
    private final AdapterPool adapterPool;
    /**
     * Handed to the PausableRunnable that wraps each adapter fetch.
     */
    private final PauseSignal pauseSignal;

    /**
     * Stores the collaborators as given and builds the auction log last, since AuctionLog receives
     * this agent; placement must be non-null because its id and adType are read here.
     */
    public AuctionAgent(
            boolean debugRequest,
            @NonNull TimeoutProvider timeoutProvider,
            Waterfall waterfall,
            @NonNull Placement placement,
            ExchangeConfig exchangeConfig,
            Map<String, Object> extras,
            AdapterPool adapterPool,
            PauseSignal pauseSignal,
            ScheduledExecutorService executor,
            ContextReference contextReference,
            ClassChecker.Listener requestListener
    ) {
        this.debugRequest = debugRequest;
        this.timeoutProvider = timeoutProvider;
        this.waterfall = waterfall;
        this.placement = placement;
        this.exchangeConfig = exchangeConfig;
        this.extras = extras;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextReference = contextReference;
        this.requestListener = requestListener;

        log = new AuctionLog(placement.id, placement.adType, this);
    }

    /**
     * Convenience form that leaves debugRequest false, so ExchangeResponse gets the plain request
     * builder.
     */
    public AuctionAgent(
            @NonNull TimeoutProvider timeoutProvider,
            Waterfall waterfall,
            Placement placement,
            ExchangeConfig exchangeConfig,
            Map<String, Object> extras,
            AdapterPool adapterPool,
            PauseSignal pauseSignal,
            ScheduledExecutorService executor,
            ContextReference contextReference,
            ClassChecker.Listener requestListener
    ) {
        this(
                false,
                timeoutProvider,
                waterfall,
                placement,
                exchangeConfig,
                extras,
                adapterPool,
                pauseSignal,
                executor,
                contextReference,
                requestListener
        );
    }

    /**
     * Runs the auction on the calling thread up to the point where a reply is parsed, and returns
     * the result future, which may still be pending when an adapter fetch was started. The thread
     * blocks for at most the remaining budget while waiting for the HTTP reply; the failures
     * handled here are reported as an exception on the future rather than thrown.
     */
    public final SettableFuture<NetworkResult> requestAd(@NonNull final AdRequest request) {
        // Registered before anything else so finishedAt is recorded for every outcome, including
        // an overall timeout.
        result.addListener(
                new SettableFuture.Callback() {
                    @Override
                    public final void onComplete(Object value, Throwable t) {
                        finishedAt = System.currentTimeMillis();
                    }
                },
                executor
        );

        log.debug("go");

        // Must precede remainingTimeout below, which subtracts the time elapsed since this moment;
        // a 3000 ms budget gives about 3000 here and about 2950 at the HTTP wait if 50 ms pass in
        // between.
        startedAt = System.currentTimeMillis();

        long timeoutMillis = remainingTimeout();
        log.debug("setting timeout for %d millis", timeoutMillis);

        // The overall deadline. The listener receives a throwable when the timed wait fails, which
        // includes the deadline passing, and turns it into a TimeoutException on result. An
        // auction timeout is tracked only when that setException call is the one that settles
        // result, so an outcome already set by another path is neither replaced nor tracked again.
        FutureTimeouts.withTimeout(
                result,
                executor,
                timeoutMillis,
                TimeUnit.MILLISECONDS
        ).addListener(
                            new SettableFuture.Callback() {
                                @Override
                                public final void onComplete(Object value, Throwable t) {
                                    if (t != null &&
                                                        AuctionAgent.this.result.setException(
                                                                new TimeoutException(
                                                                        "Auction timeout - " +
                                                                                t
                                                                )
                                                        )
                                    ) {
                                        Tracker.getInstance();
                                        // No request callback is passed here, unlike the timeout
                                        // tracked after the HTTP wait.
                                        Tracker.trackAuctionTimeout(null, request);
                                    }
                                }
                            },
                            executor
        );

        // Programmatic bidders declared in the request: one entry per waterfall model whose
        // adapter is a PMNNetworkAdapter and returns non-null info for this ad type.
        List<PMNNetworkInfo> additionalBidders = new ArrayList<>();
        for (NetworkModel networkModel : waterfall.networkModels) {
            NetworkAdapter adapter = adapterPool.getAdapter(networkModel.name);
            // Models with no adapter in the pool are skipped without a log line.
            if (adapter != null) {
                if (adapter instanceof PMNNetworkAdapter) {
                    PMNNetworkAdapter pmnAdapter = (PMNNetworkAdapter) adapter;
                    PMNNetworkInfo pmnInfo =
                            pmnAdapter.getPMNNetworkInfo(networkModel, placement.adType);
                    if (pmnInfo != null) {
                        additionalBidders.add(pmnInfo);
                    }
                } else {
                    // Every adapter that is not a PMNNetworkAdapter reaches this log, whatever the
                    // model's source.
                    log.debug(
                            "NetworkModel[ " +
                                                networkModel.name +
                                                "] is defined as PMN, but does not support it!"
                    );
                }
            }
        }

        // Only passed on to ExchangeResponse on the exchange path.
        final AuctionRequestBuilder requestBuilderForStart;

        // Each step fills the builder's JSON in turn; addRequest also receives the waterfall
        // models, the extras and the bidders collected above.
        AuctionRequestBuilder requestBuilder =
                new AuctionRequestBuilder()
                        .withContext(contextReference)
                        .addAppInfo()
                        .addDeviceInfo()
                        .addUserInfo()
                        .addPrivacyInfo()
                        .addSettings(placement.settings, exchangeConfig.settings)
                        .addRequest(request, waterfall.networkModels, extras, additionalBidders);

        // The body is made from the builder's json at this point, ahead of the debug choice below.
        RequestBody requestBody = new RequestBody(requestBuilder.json);

        if (debugRequest) {
            requestBuilderForStart = requestBuilder.withDebugInfo();
        } else {
            requestBuilderForStart = requestBuilder;
        }

        // A non-empty system property overrides the configured exchange endpoint; an unset or
        // empty one falls back to exchangeConfig.endpoint.
        String url = System.getProperty("fairbid.exchange.endpoint");
        if (TextUtils.isEmpty(url)) {
            url = exchangeConfig.endpoint;
        }

        // Completed when RequestCallback handles the HTTP response; the callback also keeps the
        // status code and error that the failure paths below read.
        SettableFuture<AuctionResponse> fetch = SettableFuture.create();
        RequestCallback requestCallback = new RequestCallback(fetch);

        // Locale.ENGLISH keeps the lowercased ad type name independent of the device locale.
        Logger.debug(
                "Requesting " +
                                    placement
                                            .adType
                                            .toString()
                                            .toLowerCase(Locale.ENGLISH) +
                                    " from Fyber Marketplace - " +
                                    url
        );

        Tracker.getInstance();
        // Base tracking params for this placement, plus the ad unit id as a string.
        Map<String, Object> properties = Tracker.createBaseParams(request.placementId);
        properties.put("ad_unit_id", Integer.toString(request.getAdUnitId()));
        PmnTrackingParams pmnTrackingParams =
                Tracker.pmnParamsForAdType(request.placement.adType);
        Tracker.trackEvent(
                EventType.FAIRBID_AUCTION_REQUEST,
                properties,
                pmnTrackingParams
        );

        HttpClient.RequestBuilder httpRequestBuilder = HttpClient.newRequest(url);
        // The callback is set on the builder before build so the response reaches fetch.
        httpRequestBuilder.setResponseHandler(requestCallback);
        HttpRequest httpRequest = httpRequestBuilder
                .setBody(requestBody)
                .build();

        // The request runs on the executor while this thread waits on fetch below.
        executor.submit(httpRequest);

        // Stays null when the wait fails, which routes control to the no-response branch at the
        // end.
        AuctionResponse auctionResponse = null;

        try {
            // Waits only for what is left of the overall budget, recomputed now so time spent
            // building and submitting the request counts against it.
            auctionResponse = fetch.get(
                    remainingTimeout(),
                    TimeUnit.MILLISECONDS
            );
        } catch (TimeoutException e) {
            log.debug("Auction request timed out");

            Tracker.getInstance();
            // Tracked with reason tta whether or not result is still open.
            Tracker.trackAuctionFailure(
                    requestCallback,
                    "tta",
                    request
            );
            if (result.setException(e)) {
                // A track call is made only if the exception wasn't set yet
                Tracker.getInstance();
                Tracker.trackAuctionTimeout(
                        requestCallback,
                        request
                );
            }
        } catch (InterruptedException | ExecutionException e) {
            // ExecutionException carries the failure that completed fetch exceptionally;
            // interruption of this thread also lands here.
            log.debug(
                    "Auction - exception performing the request %s",
                    e.getLocalizedMessage()
            );

            Tracker.getInstance();
            // Tracked with reason exception on every such failure, before any classification
            // below.
            Tracker.trackAuctionFailure(
                    requestCallback,
                    "exception",
                    request
            );

            // A 204 status only adds an automation log line; it does not change how the failure is
            // settled or tracked.
            boolean isNoFill =
                    requestCallback.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
            if (isNoFill) {
                Logger.automation(
                        "Auction finished with no fill for " +
                                            request.placement.adType
                );
            }

            // Classification runs only when this call settles result, so a result already failed
            // by the overall deadline produces no timeout or server-error event here.
            if (result.setException(e)) {
                // The socket timeout is looked for exactly two levels down, as the cause of the
                // exception's cause; one wrapped at any other depth is treated as a server error.
                boolean isTimeout =
                        e.getCause() != null &&
                                            e.getCause()
                                                    .getCause() instanceof SocketTimeoutException;

                if (isTimeout) {
                    // A track call is made only if the exception wasn't set yet
                    Tracker.getInstance();
                    Tracker.trackAuctionTimeout(
                            requestCallback,
                            request
                    );
                } else {
                    // A server error is tracked unless a 2xx reply came without an error
                    boolean serverReplied2xx =
                            requestCallback.statusCode >=
                                                HttpURLConnection.HTTP_OK &&
                                                requestCallback.statusCode <
                                                HttpURLConnection.HTTP_MULT_CHOICE;
                    // Example: status 500 gives false and is tracked with status_code 500; status
                    // 204 with no recorded error passes and is not tracked; status 200 with a
                    // recorded error is tracked.
                    boolean contractMet =
                            serverReplied2xx && requestCallback.error == null;

                    if (!contractMet) {
                        Tracker.getInstance();
                        PmnTrackingParams responseTrackingParams =
                                Tracker.pmnParamsForResponse(requestCallback);
                        // A map of its own, apart from the extras field. The field passed into the
                        // request body is not touched here.
                        Map<String, Object> serverErrorProperties =
                                Tracker.createBaseParams(
                                        request.placementId
                                );
                        serverErrorProperties.put("status_code", requestCallback.statusCode);
                        serverErrorProperties.put("ad_unit_id", Integer.toString(request.getAdUnitId()));
                        Tracker.trackEvent(
                                EventType.FAIRBID_AUCTION_SERVER_ERROR,
                                serverErrorProperties,
                                responseTrackingParams
                        );
                    }
                }
            }
        }

        // A parsed reply: from here a JSONException anywhere, including one rethrown from the
        // programmatic path, lands in the catch at the end and fails result with reason parse.
        if (auctionResponse != null) {
            try {
                log.debug(
                        "Request success - returned response - %s",
                        auctionResponse.body.toString()
                );
                // Reported before the reply is classified, so a reply that later fails validation
                // is still reported.
                dispatchResponse(auctionResponse);

                JSONObject response = auctionResponse.body;
                Map<String, String> headers = auctionResponse.headers;
                // The ad type comes from the response headers, not the body.
                int adTypeValue = AuctionPayload.readAdType(headers);
                ReturnedAdType returnedAdType = ReturnedAdType.fromValue(adTypeValue);
                NetworkModel.Source source;
                // Known ad types split into programmatic (the PMN type) and exchange; a value
                // fromValue does not know maps to traditional mediation only when it is 14,
                // otherwise source stays null and validation rejects the reply.
                if (returnedAdType != null) {
                    if (returnedAdType == ReturnedAdType.RETURNED_ADTYPE_PMN) {
                        source = NetworkModel.Source.PROGRAMMATIC_MEDIATION;
                    } else {
                        source = NetworkModel.Source.FYBER_MARKET_PLACE;
                    }
                } else if (adTypeValue == 14) {
                    // Ad type value of a traditional mediation fill
                    source = NetworkModel.Source.TRADITIONAL_MEDIATION;
                } else {
                    source = null;
                }

                TrackingUrls trackingUrls;
                // Exchange fills keep the default impression and click URLs and take only the
                // completion URL from the body; every other source takes all three from the body.
                if (source == NetworkModel.Source.FYBER_MARKET_PLACE) {
                    TrackingUrls defaultUrls = TrackingUrls.DEFAULT;
                    String completionUrl = TrackingUrls.fromJson(response).completionUrl;
                    trackingUrls = new TrackingUrls(defaultUrls.impressionUrl, defaultUrls.clickUrl, completionUrl);
                } else {
                    trackingUrls = TrackingUrls.fromJson(response);
                }

                // Map.get gives null when the session header is absent.
                String sessionId = headers.get(ResponseHeader.SESSION_ID.key);
                // optDouble yields 0.0 when pricing_value is absent from the auction object.
                double pricingValue = ClassChecker.optJsonObject(response, "auction").optDouble("pricing_value", 0.0);

                AuctionPayload auctionPayload;
                // Traditional mediation payloads carry only session, tracking URLs and price; the
                // body's ad, auction and markup keys are not read for them.
                if (source == NetworkModel.Source.TRADITIONAL_MEDIATION) {
                    auctionPayload = new AuctionPayload(sessionId, NetworkModel.Source.TRADITIONAL_MEDIATION,
                            trackingUrls, pricingValue);
                } else {
                    // These values are read for both exchange and programmatic payloads; a null
                    // markup is turned into a JSONException by the validation below.
                    boolean hasAd = response.has("ad");
                    JSONObject auctionJson = response.optJSONObject("auction");
                    JSONObject fallbackJson = response.optJSONObject("mediation_fallback");
                    TrackingUrls fallbackTrackingUrls;
                    if (fallbackJson != null) {
                        fallbackTrackingUrls = TrackingUrls.fromJson(fallbackJson);
                    } else {
                        fallbackTrackingUrls = null;
                    }
                    String markup = ClassChecker.optJsonObject(response, "ad").optString("markup", null);
                    if (source == NetworkModel.Source.FYBER_MARKET_PLACE) {
                        // Creative metadata for exchange fills comes from response headers; a
                        // missing header gives null.
                        String advertiserDomain = headers.get(ResponseHeader.AD_DOMAIN.key);
                        String creativeId = headers.get(ResponseHeader.CREATIVE_ID.key);
                        String campaignId = headers.get(ResponseHeader.CAMPAIGN_ID.key);
                        String adNetwork = headers.get(ResponseHeader.AD_NETWORK.key);
                        auctionPayload = new AuctionPayload(sessionId, NetworkModel.Source.FYBER_MARKET_PLACE,
                                trackingUrls, advertiserDomain, creativeId, campaignId, adNetwork, pricingValue, hasAd,
                                auctionJson, returnedAdType, fallbackTrackingUrls, markup);
                    } else if (source == NetworkModel.Source.PROGRAMMATIC_MEDIATION) {
                        // Passed through as read; validation throws when the payload's pmnJson is
                        // null.
                        JSONObject pmnJson = ClassChecker.optJsonObject(response, "pmn");
                        auctionPayload = new AuctionPayload(sessionId, NetworkModel.Source.PROGRAMMATIC_MEDIATION,
                                trackingUrls, pmnJson, pricingValue, hasAd, auctionJson, returnedAdType,
                                fallbackTrackingUrls, markup);
                    } else {
                        // Reached when source is null; the validation below checks for that null
                        // source.
                        auctionPayload = new AuctionPayload();
                    }
                }

                // Checks that the payload has the keys its source needs
                AuctionPayload.Validation validation;
                // A labeled block: each break leaves it with validation holding a failure message,
                // and reaching the end sets a passing Validation. Missing markup or pmn throws
                // instead, so those two cases take the parse-failure path rather than the plain
                // failure below.
                validate:
                {
                    if (auctionPayload.source == null) {
                        validation = new AuctionPayload.Validation(
                                "There was an error retrieving the ad type from the response");
                    } else {
                        // Traditional fills need non-empty impression and click URLs; the
                        // completion URL is not checked.
                        if (auctionPayload.source == NetworkModel.Source.TRADITIONAL_MEDIATION) {
                            if (TextUtils.isEmpty(auctionPayload.trackingUrls.impressionUrl)) {
                                validation = new AuctionPayload.Validation("Missing tracking impression url");
                                break validate;
                            }
                            if (TextUtils.isEmpty(auctionPayload.trackingUrls.clickUrl)) {
                                validation = new AuctionPayload.Validation("Missing tracking click url");
                                break validate;
                            }
                        } else {
                            // Checked first, so a reply missing both markup and auction fails as a
                            // parse error rather than a validation failure.
                            if (auctionPayload.markup == null) {
                                throw new JSONException("Missing 'markup' key from the response");
                            }
                            if (auctionPayload.auctionJson == null) {
                                validation = new AuctionPayload.Validation("Missing 'auction' key from the response");
                                break validate;
                            }
                            if (!auctionPayload.hasAd) {
                                validation = new AuctionPayload.Validation("Missing 'ad' key from the response");
                                break validate;
                            }
                            if (auctionPayload.source == NetworkModel.Source.PROGRAMMATIC_MEDIATION
                                    && auctionPayload.pmnJson == null) {
                                throw new JSONException("Missing 'pmn' key from the response");
                            }
                        }
                        // Reached only when no check above broke out or threw.
                        validation = new AuctionPayload.Validation();
                    }
                }

                // A failed check settles result with the validation message; no parse tracking is
                // sent for it.
                if (!validation.valid) {
                    result.setException(new Exception(validation.message));
                } else {
                    // Compared by reference, so only the shared DEFAULT object is skipped;
                    // exchange fills get a new object built from the default URLs and are still
                    // logged.
                    if (TrackingUrls.DEFAULT != auctionPayload.trackingUrls) {
                        TrackingUrls urls = auctionPayload.trackingUrls;
                        Logger.automation(
                                "[" +
                                                    request.placement.adType.name() +
                                                    "] Tracking URLs: impression=" +
                                                    urls.impressionUrl +
                                                    " click=" +
                                                    urls.clickUrl +
                                                    " completion=" +
                                                    urls.completionUrl
                        );
                    }

                    boolean tmnReplied =
                            auctionPayload.source ==
                                                NetworkModel.Source.TRADITIONAL_MEDIATION;
                    // A traditional mediation reply is answered from the fill the request already
                    // holds; without one the auction fails instead of starting a fetch.
                    if (tmnReplied) {
                        if (!request.hasLocalTmnFill()) {
                            result.setException(
                                    new Exception(
                                            "Auction replied with a TMN fill but there is no local TMN fill"
                                    )
                            );
                        } else {
                            // Tracking URLs and impression id are set on the request before result
                            // completes, so listeners of result find them in place.
                            request.setTrackingUrls(auctionPayload.trackingUrls);
                            request.setImpressionId(auctionPayload.impressionId);

                            Logger.automation(
                                    "Auction finished with a TMN fill for " +
                                                        request.placement.adType
                            );

                            result.set(request.localTmnResult);
                        }
                    } else {
                        // For programmatic and exchange fills the fallback URLs replace the
                        // request's tracking URLs only when the reply carried a mediation_fallback
                        // object.
                        boolean hasFallbackTrackingUrls =
                                auctionPayload.fallbackTrackingUrls != null;
                        if (hasFallbackTrackingUrls) {
                            request.setTrackingUrls(auctionPayload.fallbackTrackingUrls);
                            request.setImpressionId(auctionPayload.impressionId);
                        }

                        ReturnedAdType adType = auctionPayload.returnedAdType;

                        // The adapter path is chosen by the payload's returned ad type rather than
                        // its source; both come from the same header value.
                        boolean pmnReplied =
                                adType ==
                                                    ReturnedAdType.RETURNED_ADTYPE_PMN;
                        if (pmnReplied) {
                            try {
                                // Starts the programmatic fetch or fails result; a JSONException
                                // from it is tracked as a PMN response error here and rethrown to
                                // the outer catch, which also tracks a parse failure and fails
                                // result.
                                processProgrammaticResponse(
                                        auctionPayload.pmnJson,
                                        auctionPayload.markup,
                                        auctionPayload.pricingValue,
                                        request,
                                        auctionPayload
                                );
                            } catch (JSONException e) {
                                Tracker.getInstance().trackPmnResponseError(
                                        null,
                                        request.placementId,
                                        "There was a problem parsing the json for a programmatic response"
                                );

                                throw e;
                            }
                        } else {
                            // The exchange path wraps the auction object, price, markup, ad type,
                            // headers, chosen builder and endpoint into an ExchangeResponse for
                            // the adapter.
                            JSONObject exchangeJson =
                                    auctionPayload.auctionJson;
                            ExchangeResponse exchangeResponse =
                                    new ExchangeResponse(
                                            exchangeJson,
                                            auctionPayload.pricingValue,
                                            auctionPayload.markup,
                                            adType,
                                            auctionResponse.headers,
                                            requestBuilderForStart,
                                            url
                                    );

                            // The model is looked up in the waterfall by the network name the
                            // exchange returned. findNetworkModel returns null when no model has
                            // that name, and then there is no adapter either.
                            NetworkModel model =
                                    findNetworkModel(
                                            exchangeResponse.networkName
                                    );
                            // No model with that name, or no adapter in the pool for it, ends the
                            // auction with the missing-adapter exception below.
                            NetworkAdapter adapter =
                                    model == null ? null : adapterPool.getAdapter(model.name);
                            if (adapter != null) {
                                FetchOptions.Builder builder =
                                        FetchOptions
                                                .builder(
                                                        model.name,
                                                        placement.adType
                                                );
                                // Instance id comes from the matched model and the placement id
                                // from this placement.
                                builder.instanceId = model.instanceId;
                                builder.testMode = true;
                                builder.exchangeResponse = exchangeResponse;
                                builder.placementId = placement.id;
                                // Only the marketplace adapter gets a callback, bound to the
                                // waterfall's callback handler and this request.
                                if (adapter.getCanonicalName()
                                        .equals(
                                                Network.FYBERMARKETPLACE.getCanonicalName()
                                        )) {
                                    builder.marketplaceAdCallback =
                                            new MarketplaceAdCallback(
                                                    waterfall
                                                            .callbackHandler,
                                                    request
                                            );
                                }

                                FetchOptions fetchOptions =
                                        builder.build();
                                // Display options pair this placement with the matched model;
                                // startNetworkRequest builds its DisplayAttempt from them.
                                DisplayOptions displayOptions =
                                        buildDisplayOptions(
                                                model
                                        );

                                log.debug(
                                        "processExchangeResponse [" +
                                                            displayOptions.getAdType() +
                                                            "]"
                                );
                                // The payload's demand source is attached to the NetworkResult
                                // when the fetch finishes.
                                startNetworkRequest(
                                        adapter,
                                        model,
                                        fetchOptions,
                                        displayOptions,
                                        request,
                                        auctionPayload,
                                        auctionPayload.demandSource
                                );
                            } else {
                                result.setException(
                                        new Exception(
                                                "Exchange adapter is missing"
                                        )
                                );
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                log.debug(
                        "Error parsing the response - %s",
                        e.getLocalizedMessage()
                );

                Tracker.getInstance();
                // Tracked with reason parse, then result is failed with the JSONException.
                Tracker.trackAuctionFailure(
                        requestCallback,
                        "parse",
                        request
                );

                result.setException(e);
            }
        } else {
            // result is not touched here; it was settled, if at all, in the catch blocks above,
            // and only a JSONException recorded by the callback adds a parse failure.
            if (requestCallback.error instanceof JSONException) {
                Tracker.getInstance();
                Tracker.trackAuctionFailure(
                        requestCallback,
                        "parse",
                        request
                );
            }
            // The same reporting as for a reply, with null standing for no response.
            dispatchResponse(null);
        }

        // May still be pending: the listener set up in startNetworkRequest settles it later on the
        // executor.
        return result;
    }

    /**
     * Nothing is reported when the pool has no marketplace adapter, even if programmatic networks
     * are ready. The marketplace check uses a fresh model with pricing 0; in the fallback loop
     * only the first waterfall model whose adapter is ready and which is programmatic receives the
     * report, and models with no adapter are skipped.
     */
    private void dispatchResponse(AuctionResponse auctionResponse) {
        // Reports the response to the marketplace when it is ready, else to the first ready programmatic network
        NetworkAdapter marketplaceAdapter =
                adapterPool.getAdapter(Network.FYBERMARKETPLACE.getCanonicalName());
        if (marketplaceAdapter != null) {
            NetworkModel marketplaceNetworkModel =
                    createMarketplaceModel(0);
            DisplayOptions displayOptions =
                    buildDisplayOptions(marketplaceNetworkModel);
            if (marketplaceAdapter.isReady(displayOptions)) {
                Tracker.getInstance();
                Tracker.reportAuctionResponse(
                        Network.FYBERMARKETPLACE.getCanonicalName(),
                        auctionResponse
                );
            } else {
                for (NetworkModel networkModel : waterfall.networkModels) {
                    NetworkAdapter networkAdapter =
                            adapterPool.getAdapter(networkModel.name);
                    if (networkAdapter != null) {
                        // isReady is called before isProgrammatic, so readiness is queried even
                        // for models that are not programmatic.
                        if (networkAdapter.isReady(
                                buildDisplayOptions(
                                        networkModel
                                )
                        )
                                            && networkModel.isProgrammatic()) {
                            Tracker.getInstance();
                            Tracker.reportAuctionResponse(
                                    networkModel.name,
                                    auctionResponse
                            );
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new marketplace model on each call from the exchange settings and this placement's
     * id, with an empty list and map; the only caller passes a pricing value of 0.
     */
    @NonNull
    private NetworkModel createMarketplaceModel(double pricingValue) {
        return new NetworkModel(
                Network.FYBERMARKETPLACE.getCanonicalName(),
                -1,
                NetworkModel.Source.FYBER_MARKET_PLACE,
                exchangeConfig.settings,
                placement.id,
                Collections.emptyList(),
                Collections.emptyMap(),
                pricingValue
        );
    }

    /**
     * Only ad type, placement id and model are set; every other display option keeps the builder's
     * default.
     */
    private DisplayOptions buildDisplayOptions(NetworkModel networkModel) {
        DisplayOptions.Builder builder = DisplayOptions.builder(placement.adType);
        builder.placementId = placement.id;
        builder.networkModel = networkModel;
        return builder.build();
    }

    /**
     * Blocks the current thread for up to 7 seconds. Interruption, a failed start and a timeout
     * are all logged with the same message and settle result with a TimeoutException, and the
     * false return tells the caller to stop before fetching.
     */
    final boolean awaitAdapterStart(
            NetworkAdapter adapter,
            @NonNull SettableFuture<Boolean> adapterStartFuture
    ) {
        // Await for the adapter start.
        try {
            adapterStartFuture.get(7, TimeUnit.SECONDS);
            return true;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            String logMessage = String.format(
                    Locale.ENGLISH,
                    "Timeout of %d seconds occurred while starting adapter %s for banners - %s",
                    7,
                    adapter.getCanonicalName(),
                    e.getLocalizedMessage()
            );
            log.debug(logMessage);
            result.setException(new TimeoutException(logMessage));
            return false;
        }
    }

    /**
     * Linear scan returning the first model whose name equals the argument, or null. With
     * duplicate names the earliest in waterfall order wins. The argument must be non-null, since
     * equals is called on it.
     */
    @Nullable
    private NetworkModel findNetworkModel(String exchangeNetworkName) {
        NetworkModel exchangeNetworkModel = null;

        List<NetworkModel> networkModels = waterfall.networkModels;
        int size = networkModels.size();
        for (int i = 0; i < size; i++) {
            final NetworkModel thisNetworkModel = networkModels.get(i);
            if (exchangeNetworkName.equals(thisNetworkModel.name)) {
                exchangeNetworkModel = thisNetworkModel;
                break;
            }
        }

        return exchangeNetworkModel;
    }

    /**
     * Runs the adapter start (banners only), the fetch with a per-network timeout, and a listener
     * that turns the outcome into a NetworkResult on result. The work is wrapped in a
     * PausableRunnable built on pauseSignal and the executor, and run is called on it right away.
     */
    private void startNetworkRequest(
            @NonNull final NetworkAdapter adapter,
            final NetworkModel model,
            @NonNull final FetchOptions fetchOptions,
            final DisplayOptions displayOptions,
            final AdRequest request,
            final AuctionPayload auctionPayload,
            @Nullable String relatedDemandSource
    ) {
        log.debug(
                "startNetworkRequest called for adapter: " +
                                    adapter.getCanonicalName() +
                                    "[" +
                                    fetchOptions.getAdType() +
                                    "]"
        );

        new PausableRunnable(
                pauseSignal,
                executor
        ) {
            @Override
            public final void runTask() {
                log.debug(
                        "startNetworkRequest calling adapter start: " +
                                            adapter.getCanonicalName() +
                                            "[" +
                                            fetchOptions.getAdType() +
                                            "] fo = " +
                                            fetchOptions
                );

                // Only banner placements start the adapter first; a failed start returns early
                // after awaitAdapterStart has already failed result.
                if (placement.adType == Constants.AdType.BANNER) {
                    SettableFuture<Boolean> adapterStartFuture =
                            adapter.start();
                    boolean adapterStarted =
                            awaitAdapterStart(
                                    adapter,
                                    adapterStartFuture
                            );
                    if (!adapterStarted) {
                        return;
                    }
                }

                // The raw adapter future is the one given to DisplayAttempt and checked with
                // isDone below; the timed wrapper only decides when the listener fires.
                final SettableFuture<FetchResult> adapterFuture = adapter.fetch(
                        fetchOptions
                );

                // Per network timeout
                final SettableFuture<FetchResult> fetchFuture =
                        FutureTimeouts.withTimeout(
                                adapterFuture,
                                executor,
                                model.fetchTimeout,
                                TimeUnit.MILLISECONDS
                        );

                // Start time for the latency sent with PMN load events, taken after the fetch call
                // returns.
                final long fetchStartedAt = System.currentTimeMillis();

                // Load events are sent only when the fetch options carry a PMN ad, which only the
                // programmatic path sets.
                final boolean hasPmnAd = fetchOptions.getPMNAd() != null;
                if (hasPmnAd) {
                    Tracker.getInstance();
                    Map<String, Object> extraForAdState =
                            Tracker.createNetworkParams(
                                    model,
                                    adapter,
                                    request.placementId
                            );
                    Tracker.trackEvent(
                            EventType.PMN_LOAD_REQUEST,
                            extraForAdState,
                            null
                    );
                }

                fetchFuture.addListener(
                                    new SettableFuture.Callback() {
                                        @Override
                                        public final void onComplete(Object value, Throwable throwable) {
                                            // The cast also accepts null; fetchResult may be null
                                            // when the timed future failed.
                                            FetchResult fetchResult = (FetchResult) value;
                                            DisplayAttempt attempt =
                                                    new DisplayAttempt(
                                                            adapterFuture,
                                                            adapter,
                                                            displayOptions
                                                    );

                                            // Example: a fetch that succeeds 350 ms after
                                            // fetchStartedAt sends PMN_LOAD_SUCCESS with latency
                                            // 350; a failure whose cause is a TimeoutException
                                            // sends PMN_LOAD_TIMEOUT; any other failure sends a
                                            // load failure with the error message.
                                            if (hasPmnAd) {
                                                long latencyInMs = System.currentTimeMillis() - fetchStartedAt;
                                                if (fetchResult != null) {
                                                    if (fetchResult.isSuccess()) {
                                                        Tracker.getInstance();
                                                        Map<String, Object> extraForAdState =
                                                                Tracker.createNetworkParams(
                                                                        model,
                                                                        adapter,
                                                                        request.placementId
                                                                );
                                                        extraForAdState.put("latency", latencyInMs);
                                                        Tracker.Events.track(
                                                                EventType.PMN_LOAD_SUCCESS,
                                                                extraForAdState,
                                                                null
                                                        );
                                                    } else {
                                                        Tracker.getInstance().trackPmnLoadFailure(
                                                                model,
                                                                adapter,
                                                                request.placementId,
                                                                latencyInMs,
                                                                "The fetch was unsuccessful"
                                                        );
                                                    }
                                                } else if (throwable != null) {
                                                    if (throwable.getCause() instanceof TimeoutException) {
                                                        Tracker.getInstance();
                                                        Map<String, Object> extraForAdState =
                                                                Tracker.createNetworkParams(
                                                                        model,
                                                                        adapter,
                                                                        request.placementId
                                                                );
                                                        extraForAdState.put("latency", latencyInMs);
                                                        Tracker.Events.track(
                                                                EventType.PMN_LOAD_TIMEOUT,
                                                                extraForAdState,
                                                                null
                                                        );
                                                    } else {
                                                        Tracker.getInstance().trackPmnLoadFailure(
                                                                model,
                                                                adapter,
                                                                request.placementId,
                                                                latencyInMs,
                                                                "The following error arose when fetching the network: " + throwable.getMessage()
                                                        );
                                                    }
                                                }
                                            }

                                            // A non-null value, successful or not, leaves
                                            // attempt.failed false; only a throwable marks the
                                            // attempt failed with its cause's message.
                                            if (fetchResult != null) {
                                                if (fetchResult.isSuccess()) {
                                                    Logger.debug(
                                                            "AuctionAgent - Fetch succeeded for network: " + model.name
                                                    );
                                                } else {
                                                    Logger.debug(
                                                            "AuctionAgent - Fetch failed for network: " + model.name
                                                    );
                                                }
                                            } else if (throwable != null) {
                                                Logger.debug(
                                                        "AuctionAgent" + String.format(
                                                                " - There was an error while fetching \"%s\" with fo=%s. Error - %s",
                                                                model.name, fetchOptions, throwable.getMessage()));
                                                String errorMessage =
                                                        throwable.getCause().getMessage();
                                                attempt.failed = true;
                                                attempt.failureMessage = errorMessage;
                                            }

                                            FetchResult attemptResult = null;

                                            // Three cases: a failed attempt becomes SKIPPED with
                                            // the recorded message; a finished raw future supplies
                                            // its own result, with any exception from get becoming
                                            // UNKNOWN; an unfinished one takes the adapter's last
                                            // fetch failure, or TIMEOUT when there is none.
                                            if (attempt.failed) {
                                                attemptResult =
                                                        new FetchResult(
                                                                RequestFailure.SKIPPED,
                                                                attempt.failureMessage
                                                        );
                                            } else if (attempt.fetchFuture.isDone()) {
                                                try {
                                                    attemptResult = attempt.fetchFuture.get();
                                                } catch (Exception e) {
                                                    attemptResult =
                                                            new FetchResult(
                                                                    RequestFailure.UNKNOWN,
                                                                    e.getMessage()
                                                            );
                                                }
                                            } else { // Waiting for the fetch operation to complete timed out
                                                FetchFailure lastFetchFailure =
                                                        attempt.adapter.getLastFetchFailure(
                                                                attempt.displayOptions
                                                        );
                                                if (lastFetchFailure == null) {
                                                    lastFetchFailure =
                                                            new FetchFailure(
                                                                    RequestFailure.TIMEOUT,
                                                                    "Display timed out"
                                                            );
                                                }
                                                attemptResult =
                                                        new FetchResult(
                                                                lastFetchFailure
                                                        );
                                            }

                                            // Only a successful result logs a fill; both outcomes
                                            // still go into the NetworkResult below.
                                            boolean networkWon =
                                                    attemptResult !=
                                                                        null &&
                                                                        attemptResult.isSuccess();
                                            if (networkWon) {
                                                // The fill is labeled by whether the attempt's model
                                                // name equals the marketplace network's canonical
                                                // name; any other winner is labeled PMN.
                                                String networkType =
                                                        Network.FYBERMARKETPLACE.getCanonicalName()
                                                                .equals(
                                                                        attempt
                                                                                .displayOptions
                                                                                .networkModel
                                                                                .name
                                                                )
                                                                ? "Fyber Marketplace"
                                                                : "PMN";

                                                Logger.automation(
                                                        "Auction finished with a " +
                                                                            networkType +
                                                                            " fill for " +
                                                                            attempt
                                                                                    .displayOptions
                                                                                    .getAdType()
                                                );
                                            }

                                            // Combines the attempt and its result with tracking
                                            // URLs, price, impression id and creative metadata
                                            // from the auction payload, plus the demand source
                                            // passed in.
                                            NetworkResult networkResult =
                                                    new NetworkResult.Builder(
                                                            attempt,
                                                            attemptResult
                                                    ).setTrackingUrls(
                                                            auctionPayload.trackingUrls
                                                    )
                                                            .setPricingValue(
                                                                    auctionPayload.pricingValue
                                                            )
                                                            .setDemandSource(
                                                                    relatedDemandSource
                                                            )
                                                            .setImpressionId(
                                                                    auctionPayload.impressionId
                                                            ).setAdvertiserDomain(auctionPayload.advertiserDomain)
                                                            .setCreativeId(auctionPayload.creativeId)
                                                            .setCampaignId(auctionPayload.campaignId)
                                                            .build();

                                            // A failed fetch is also delivered as a value here,
                                            // not as an exception, so callers must check the
                                            // FetchResult inside the NetworkResult.
                                            result.set(networkResult);

                                            log.debug(
                                                            "setAuctionResult finished: %s  - ct: [%s] %s",
                                                            attempt.adapter.getCanonicalName(),
                                                            attempt.displayOptions.getAdType(),
                                                            !attempt.failed ? "success" : "failed: " + attempt.failureMessage
                                            );
                                        }
                                    },
                                    executor
                );
            }
        }.run();
    }

    /**
     * Budget left in milliseconds: start time plus the provider's timeout minus now. Example:
     * started at 10000, timeout 3000, now 10800 gives 2200. Once the budget is spent the value is
     * zero or negative.
     */
    private long remainingTimeout() {
        long timeoutValue = timeoutProvider.getTimeoutMillis();
        return startedAt + timeoutValue - System.currentTimeMillis();
    }

    /**
     * pmn_id is read with getString, which throws JSONException when the key is missing, so such a
     * reply fails before any adapter lookup. The PMN ad carries the markup as its bid and the
     * auction price.
     */
    private void processProgrammaticResponse(
            JSONObject pmnJson,
            String markup,
            double pricingValue,
            AdRequest request,
            AuctionPayload auctionPayload
    ) throws JSONException {
        PMNAd pmnAd = new PMNAd();
        pmnAd.pmnId = pmnJson.getString("pmn_id");
        pmnAd.bid = markup;
        pmnAd.pricingValue = pricingValue;

        log.debug(
                "processProgrammaticResponse called for : [" +
                                    pmnAd +
                                    "]"
        );

        String networkName = pmnAd.pmnId;
        // The adapter is looked up by the pmn_id itself; a null or non-PMN adapter fails result
        // with a message naming that id.
        NetworkAdapter adapter = adapterPool.getAdapter(networkName);

        if (adapter instanceof PMNNetworkAdapter) {
            PMNNetworkAdapter pmnAdapter =
                    (PMNNetworkAdapter) adapter;
            // The waterfall model is matched by the adapter's canonical name, not by pmn_id.
            NetworkModel exchangeNetworkModel =
                    findNetworkModel(adapter.getCanonicalName());

            if (exchangeNetworkModel != null) {
                PMNNetworkInfo pmnNetworkInfo =
                        pmnAdapter.getPMNNetworkInfo(
                                exchangeNetworkModel,
                                placement.adType
                        );

                // Without network info the response failure is tracked but the fetch below still
                // starts, with pmnAd.placementId not assigned.
                if (pmnNetworkInfo != null) {
                    pmnAd.placementId = pmnNetworkInfo.placementId;

                    Tracker.getInstance();
                    Map<String, Object> extraForAdState =
                            Tracker.createNetworkParams(
                                    exchangeNetworkModel,
                                    adapter,
                                    request.placementId
                            );
                    Tracker.trackEvent(
                            EventType.AUCTION_PMN_RESPONSE_SUCCESS,
                            extraForAdState,
                            null
                    );
                } else {
                    Tracker.getInstance().trackPmnResponseFailure(
                            exchangeNetworkModel,
                            adapter,
                            request.placementId,
                            "The programmatic network does not have a placement ID to request"
                    );
                }

                // Mirrors the exchange path but carries the PMN ad instead of an exchange
                // response, which is what makes startNetworkRequest send PMN load events.
                FetchOptions.Builder fetchOptionsBuilder =
                        FetchOptions
                                .builder(
                                        exchangeNetworkModel
                                                .name,
                                        placement.adType
                                );
                fetchOptionsBuilder.instanceId = exchangeNetworkModel.instanceId;
                fetchOptionsBuilder.testMode = true;
                fetchOptionsBuilder.pmnAd = pmnAd;
                fetchOptionsBuilder.placementId = placement.id;
                FetchOptions fetchOptions = fetchOptionsBuilder.build();

                // Built inline with the same fields buildDisplayOptions sets.
                DisplayOptions.Builder displayOptionsBuilder = DisplayOptions.builder(placement.adType);
                displayOptionsBuilder.placementId = placement.id;
                displayOptionsBuilder.networkModel = exchangeNetworkModel;
                DisplayOptions displayOptions = displayOptionsBuilder.build();

                log.debug(
                                    "processExchangeAdResponseProgrammatic success for network: " +
                                                        networkName +
                                                        " [" +
                                                        displayOptions.getAdType() +
                                                        "]"
                );

                // The demand source is the adapter's marketing name followed by bidder.
                startNetworkRequest(
                        adapter,
                        exchangeNetworkModel,
                        fetchOptions,
                        displayOptions,
                        request,
                        auctionPayload,
                        adapter.getMarketingName() + " bidder"
                );
            } else {
                // A PMN adapter with no waterfall model of that name fails result; no fetch is
                // attempted.
                Tracker.getInstance().trackPmnResponseError(
                        adapter,
                        request.placementId,
                        "The waterfall doesn't contain this network as a programmatic one"
                );

                log.debug("There was an issue retrieving the proper network configuration from the waterfall");
                result.setException(new Exception("There was an issue retrieving the proper network configuration from the waterfall"));
            }
        } else {
            Tracker.getInstance().trackPmnResponseError(
                    null,
                    request.placementId,
                    "The programmatic adapter could not be found"
            );

            String logMessage =
                    "processExchangeAdResponseProgrammatic cannot find PMN adapter for " +
                                        networkName;
            log.debug(logMessage);
            result.setException(new Exception(logMessage));
        }
    }
}
