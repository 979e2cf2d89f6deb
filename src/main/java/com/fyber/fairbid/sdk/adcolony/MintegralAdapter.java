/*
 * Connects the mediation framework to the Mintegral SDK for interstitial and rewarded video ads.
 * onInit reads the app ID, the app key and which ad types have placements, and throws
 * ConfigurationError if any of them is missing. onStart then starts the SDK with those credentials
 * and reads the buyer UID, which getPMNNetworkInfo needs before it offers any placement for
 * programmatic bidding. performNetworkFetch builds a handler on the UI thread: a bid handler when
 * the fetch carries a PMN ad, otherwise a plain one. It wraps that handler in a holder whose
 * futures and event streams the listener callbacks fill, and forwards the holder's fetch result to
 * the caller. A loaded ad is shown through CachedAdBase, which gives the AdDisplay the same
 * holder's streams before calling the handler's show method.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.ClassChecker;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.adapter.AdConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGBidInterstitialVideoHandler;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.mtgbid.out.BidManager;
import com.mintegral.msdk.out.ChannelManager;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import static com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL;
import static com.fyber.fairbid.internal.Constants.AdType.REWARDED;

public class MintegralAdapter extends PMNNetworkAdapter {

    /**
     * Every ad type this adapter can serve, whatever the configuration says;
     * getAllAdTypeCapabilities returns it, while configuredAdTypes narrows it to what has
     * placements.
     */
    private static final EnumSet<AdType> allAdTypes = EnumSet.of(INTERSTITIAL, REWARDED);

    /**
     * Set in onInit and later passed both to the SDK configuration in onStart and to
     * PMNNetworkInfo as the app identifier.
     */
    @Nullable
    private String appId = null;
    @Nullable
    private String appKey = null;
    /**
     * Stays null until onStart runs. While it is null or empty, getPMNNetworkInfo returns null, so
     * no placement is offered for bidding before the SDK has started.
     */
    @Nullable
    private String buyerUid = null;

    /**
     * Starts empty and is filled only by onInit. Before init it reports no configured types, and
     * the set returned by getConfiguredAdTypeCapabilities is this same instance.
     */
    private final EnumSet<AdType> configuredAdTypes = EnumSet.noneOf(AdType.class);

    @Nullable
    @Override
    public PMNNetworkInfo getPMNNetworkInfo(NetworkModel networkModel, AdType adType) {
        // The network instance ID is used directly as the Mintegral placement ID.
        String placementId = networkModel.instanceId;
        // Three ways to get null: no placement ID, no buyer UID yet, or a placement that the
        // configuration does not mark as programmatic. Only when all three checks pass is bid info
        // built.
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(buyerUid) || !getConfiguration().isProgrammatic(placementId)) {
            return null;
        } else {
            return new PMNNetworkInfo(getCanonicalName(), adType, appId, placementId, buyerUid);
        }
    }

    @Override
    protected void onInit() throws ConfigurationError {
        appId = getConfiguration().getValue("app_id");
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // fail init.
        if (TextUtils.isEmpty(appId)) {
            throw new ConfigurationError("No App ID for Mintegral");
        }

        appKey = getConfiguration().getValue("app_key");
        if (TextUtils.isEmpty(appKey)) {
            throw new ConfigurationError("No App key for Mintegral");
        }

        AdConfiguration adConfiguration = getConfiguration().adConfiguration;
        // Init fails here if the configuration has no placements for these types. The two checks
        // below then record each type on its own.
        if (!adConfiguration.hasPlacements(REWARDED, INTERSTITIAL)) {
            throw new ConfigurationError("No placements for Mintegral");
        }

        // A type is only added when it has placements, so a setup with only rewarded placements
        // reports only REWARDED as configured.
        if (adConfiguration.hasPlacements(INTERSTITIAL)) {
            configuredAdTypes.add(INTERSTITIAL);
        }

        if (adConfiguration.hasPlacements(REWARDED)) {
            configuredAdTypes.add(REWARDED);
        }
    }

    @Override
    protected void onStart() {
        // Uses appId and appKey from onInit, so this must run after a successful onInit.
        MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> sdkConfiguration = mIntegralSDK.getMTGConfigurationMap(appId, appKey);
        ChannelManager.setChannel("Y+H6DFttYrPQYcI2+F2F+F5/Hv==");
        // Initialised with the application context. The buyer UID read just after depends on the
        // SDK having been initialised here, and getPMNNetworkInfo depends on that UID.
        mIntegralSDK.init(sdkConfiguration, getContextReference().getApp());

        // Token used for programmatic bidding
        buyerUid = BidManager.getBuyerUid(getContextReference().getApp());
    }

    @Override
    public List<String> getPermissions() {
        // Fixed list of manifest permissions reported for this network; it does not depend on
        // configuration.
        return Arrays.asList(
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE"
        );
    }

    @Override
    public List<String> getActivities() {
        // Activities reported as required. MTGCommonActivity is also the class that isOnBoard
        // probes for.
        return Arrays.asList(
                "com.mintegral.msdk.activity.MTGCommonActivity",
                "com.mintegral.msdk.reward.player.MTGRewardVideoActivity"
        );
    }

    @Override
    public boolean isOnBoard() {
        // Detects the SDK by looking for one of its activity classes, so no SDK method is called
        // when the library is absent.
        return ClassChecker.isClassAvailable("com.mintegral.msdk.activity.MTGCommonActivity");
    }

    @Override
    public Network getNetwork() {
        return Network.MINTEGRAL;
    }

    @Override
    public String getMarketingVersion() {
        // Reads the SDK's SDK_VERSION constant by reflection and passes "0" as the default value.
        return ClassChecker.getStaticFieldValue("com.mintegral.msdk.out.MTGConfiguration", "SDK_VERSION", "0");
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // Returned at once. It is completed later from a listener callback, or right away on the
        // empty-placement path below.
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        AdType adType = fetchOptions.getAdType();
        // Takes the placement from the fetch options, not from the network instance ID used in
        // getPMNNetworkInfo.
        final String placementId = fetchOptions.getCustomPlacementId();

        // An empty placement completes the future with a configuration failure without touching
        // the SDK.
        if (TextUtils.isEmpty(placementId)) {
            future.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return future;
        }

        // Only REWARDED and INTERSTITIAL have cases. For any other type, nothing in this method
        // sets the future.
        switch (adType) {
            case REWARDED:
                // Creating the handler and starting the load both run on the UI thread executor.
                // The future is already returned to the caller by then.
                uiThreadExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null PMN ad means the fetch is for a won bid, so the bid handler
                        // loads the bid payload; otherwise the plain handler does a normal load.
                        // Exactly one of the holder's two handler fields is non-null, and
                        // isAdReady and showCachedAd rely on this.
                        final PMNAd pmnAd = fetchOptions.getPMNAd();
                        final RewardedHolder holder;

                        if (pmnAd != null) {
                            MTGBidRewardVideoHandler bidMTGRewardVideoHandler = new MTGBidRewardVideoHandler(getContextReference().getApp(), placementId);
                            holder = new RewardedHolder(null, bidMTGRewardVideoHandler);
                            // The listener is attached before the load starts, so every load
                            // callback reaches this holder's futures.
                            bidMTGRewardVideoHandler.setRewardVideoListener(new RewardedVideoCallbacks(holder, pmnAd));
                            bidMTGRewardVideoHandler.loadFromBid(pmnAd.bid);
                        } else {
                            MTGRewardVideoHandler mtgRewardVideoHandler = new MTGRewardVideoHandler(getContextReference().getApp(), placementId);
                            holder = new RewardedHolder(mtgRewardVideoHandler, null);
                            mtgRewardVideoHandler.setRewardVideoListener(new RewardedVideoCallbacks(holder, pmnAd));
                            mtgRewardVideoHandler.load();
                        }

                        // Once a load callback sets the holder's fetch result, this copies it into
                        // the future returned to the caller, on executorService.
                        FutureUtils.forward(holder.fetchResult,
                                future,
                                executorService);
                    }
                });
                break;
            case INTERSTITIAL:
                // Same flow as the rewarded case, with the interstitial handlers and
                // InterstitialVideoCallbacks.
                uiThreadExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        final PMNAd pmnAd = fetchOptions.getPMNAd();
                        final InterstitialHolder holder;

                        // The PMN ad decides between bid loading and plain loading, matching the
                        // handler that CachedInterstitialVideoAd later shows from.
                        if (pmnAd != null) {
                            MTGBidInterstitialVideoHandler bidMTGInterstitialVideoHandler = new MTGBidInterstitialVideoHandler(getContextReference().getApp(), placementId);
                            holder = new InterstitialHolder(null, bidMTGInterstitialVideoHandler);
                            bidMTGInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoCallbacks(holder, pmnAd));
                            bidMTGInterstitialVideoHandler.loadFromBid(pmnAd.bid);
                        } else {
                            MTGInterstitialVideoHandler mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(getContextReference().getApp(), placementId);
                            holder = new InterstitialHolder(mtgInterstitialVideoHandler, null);
                            mtgInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoCallbacks(holder, pmnAd));
                            mtgInterstitialVideoHandler.load();
                        }

                        // Links the holder's result to the caller's future, as in the rewarded
                        // branch.
                        FutureUtils.forward(holder.fetchResult,
                                future,
                                executorService);
                    }
                });
                break;
        }

        return future;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();

        // Only 1 (granted) and 0 (denied) reach the SDK. Any other value leaves the SDK's consent
        // state untouched.
        switch (gdprConsent) {
            case 1:
                mIntegralSDK.setConsentStatus(getContextReference().getApp(), 1);
                break;
            case 0:
                mIntegralSDK.setConsentStatus(getContextReference().getApp(), 0);
                break;
        }
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Needs both credentials to be non-empty. Before onInit both are null, so this returns
        // false.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    @NonNull
    @Override
    public List<String> getCredentialsInfo() {
        // Values are joined by string concatenation, so a credential not yet read shows as "null".
        return Arrays.asList(
                "App ID: " + appId,
                "App Key: " + appKey
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_mintegral;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed by this adapter.
        return false;
    }

    @Override
    public EnumSet<AdType> getAllAdTypeCapabilities() { return allAdTypes; }

    /**
     * Returns the live set that onInit fills, not a copy.
     */
    @Override
    public EnumSet<AdType> getConfiguredAdTypeCapabilities() { return configuredAdTypes; }

    /**
     * The holder's pmnAd decides which of its two handlers is checked and shown.
     */
    public final class CachedInterstitialVideoAd extends CachedAdBase {
        private final InterstitialHolder holder;

        CachedInterstitialVideoAd(@NonNull InterstitialHolder holder, @Nullable PMNAd pmnAd) {
            super(holder, pmnAd);
            this.holder = holder;
        }

        @Override
        protected boolean isAdReady() {
            // pmnAd != null means the bid handler was built for this holder, matching
            // performNetworkFetch. The null checks make a mismatched holder report not ready
            // instead of throwing.
            return this.pmnAd != null ? (holder.bidInterstitialHandler != null && holder.bidInterstitialHandler.isBidReady())
                    : (holder.interstitialHandler != null && holder.interstitialHandler.isReady());
        }

        @Override
        protected void showCachedAd() {
            Logger.debug("MintegralCachedInterstitialVideoAd - show()");

            // Shows from the handler that did the load: the bid handler when pmnAd is set,
            // matching performNetworkFetch.
            if (pmnAd != null) {
                holder.bidInterstitialHandler.showFromBid();
            } else {
                holder.interstitialHandler.show();
            }
        }
    }

    /**
     * Turns interstitial SDK events into updates on one holder's futures and streams. Each fetch
     * gets its own instance.
     */
    private final class InterstitialVideoCallbacks implements InterstitialVideoListener {
        private final InterstitialHolder holder;
        boolean loaded = false;
        private final PMNAd pmnAd;

        InterstitialVideoCallbacks(InterstitialHolder holder, PMNAd pmnAd) {
            this.holder = holder;
            this.pmnAd = pmnAd;
        }

        /**
         * Only the video-loaded callback below completes the fetch; this earlier signal is
         * ignored.
         */
        @Override
        public void onLoadSuccess(String placementId) {
            // Intentionally empty
        }

        @Override
        public void onVideoLoadSuccess(String placementId) {
            Logger.debug("MintegralAdapter: onVideoLoadSuccess called. PMN = " + pmnAd);
            // The fetch succeeds only once the video is loaded. The cached ad shares this holder,
            // so later show callbacks write to the streams given to its AdDisplay.
            holder.fetchResult.set(new DisplayableFetchResult(new CachedInterstitialVideoAd(holder, pmnAd)));
            loaded = true;
        }

        @Override
        public void onVideoLoadFail(String errorMessage) {
            Logger.debug("MintegralAdapter: onVideoLoadFail called. PMN = " + pmnAd + ", err = " + errorMessage);
            // Example: a message ending in "errorMsg is EXCEPTION_TIMEOUT" splits into two parts;
            // the last part, "EXCEPTION_TIMEOUT", maps to TIMEOUT. A message without the marker
            // gives one part, the whole text, matched as is. A null or empty message gives an
            // empty array and UNKNOWN.
            String[] split = !TextUtils.isEmpty(errorMessage) ? errorMessage.split("errorMsg is ") : new String[0];
            RequestFailure reason;

            if (split.length > 0) {
                switch (split[split.length - 1]) {
                    case "EXCEPTION_RETURN_EMPTY":
                        reason = RequestFailure.NO_FILL;
                        break;
                    case "EXCEPTION_UNIT_NOT_FOUND":
                    case "EXCEPTION_UNIT_ID_EMPTY":
                    case "EXCEPTION_UNIT_NOT_FOUND_IN_APP":
                    case "EXCEPTION_UNIT_ADTYPE_ERROR":
                    case "EXCEPTION_APP_ID_EMPTY":
                    case "EXCEPTION_APP_NOT_FOUND":
                        reason = RequestFailure.CONFIGURATION_ERROR;
                        break;
                    case "EXCEPTION_TIMEOUT":
                        reason = RequestFailure.TIMEOUT;
                        break;
                    default:
                        reason = RequestFailure.UNKNOWN;
                        break;
                }
            } else {
                reason = RequestFailure.UNKNOWN;
            }

            // The failure carries both the mapped reason and the SDK's full message.
            holder.fetchResult.set(new DisplayableFetchResult(new FetchFailure(reason, errorMessage)));
        }

        @Override
        public void onAdShow() {
            Logger.debug("MintegralAdapter: onAdShow called. PMN = " + pmnAd);
            // Display success goes to the stream that AdDisplay received in CachedAdBase.show.
            holder.displayEvents.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            Logger.debug("MintegralAdapter: onAdClose called. PMN = " + pmnAd);
            // Completes the close future. The isCompleteView flag is not passed on for
            // interstitials.
            holder.closed.set(true);
        }

        @Override
        public void onShowFail(String errorMessage) {
            Logger.debug("MintegralAdapter: onShowFail called. PMN = " + pmnAd + ", err = " + errorMessage);
            // Any show failure is reported as an internal error, carrying the SDK's message.
            holder.displayEvents.sendEvent(new DisplayResult(
                    new DisplayResult.ErrorInfo(DisplayResult.ErrorType.INTERNAL_ERROR, errorMessage, null)));
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            Logger.debug("MintegralAdapter: onVideoAdClicked called. PMN = " + pmnAd);
            // Each click callback sends one event.
            holder.clickEvents.sendEvent(true);
        }

        @Override
        public void onVideoComplete(String placementId) {
            // Intentionally empty
        }

        @Override
        public void onEndcardShow(String placementId) {
            // Intentionally empty
        }
    }

    /**
     * Same pattern as CachedInterstitialVideoAd, with the rewarded handlers.
     */
    public final class CachedRewardedVideoAd extends CachedAdBase {
        private final RewardedHolder holder;

        CachedRewardedVideoAd(@NonNull RewardedHolder holder, @Nullable PMNAd pmnAd) {
            super(holder, pmnAd);
            this.holder = holder;
        }

        @Override
        protected boolean isAdReady() {
            // A holder with the wrong handler for its pmnAd reports not ready instead of throwing.
            return this.pmnAd != null ? (holder.bidRewardedHandler != null && holder.bidRewardedHandler.isBidReady())
                    : (holder.rewardedHandler != null && holder.rewardedHandler.isReady());
        }

        @Override
        protected void showCachedAd() {
            Logger.debug("MintegralCachedRewardedVideoAd - show");
            if (pmnAd != null) {
                // Both the bid and plain paths pass an empty string to show.
                holder.bidRewardedHandler.showFromBid("");
            } else {
                holder.rewardedHandler.show("");
            }
        }
    }

    /**
     * Turns rewarded SDK events into the holder's fetch result, display, click, close and
     * completion signals.
     */
    private final class RewardedVideoCallbacks implements RewardVideoListener {
        private final RewardedHolder holder;
        private final PMNAd pmnAd;

        RewardedVideoCallbacks(RewardedHolder holder, PMNAd pmnAd) {
            this.holder = holder;
            this.pmnAd = pmnAd;
        }

        @Override
        public void onLoadSuccess(String placementId) {
            // Intentionally empty
        }

        @Override
        public void onVideoLoadSuccess(String placementId) {
            Logger.debug("MintegralAdapter: onVideoLoadSuccess called. PMN = " + pmnAd);
            // The fetch completes only when the video itself has loaded.
            holder.fetchResult.set(new DisplayableFetchResult(new CachedRewardedVideoAd(holder, pmnAd)));
        }

        @Override
        public void onVideoLoadFail(String errorMessage) {
            Logger.debug("MintegralAdapter: onVideoLoadFail called. PMN = " + pmnAd + ", err = " + errorMessage);
            // Same error-string mapping as the interstitial listener.
            String[] split = !TextUtils.isEmpty(errorMessage) ? errorMessage.split("errorMsg is ") : new String[0];
            RequestFailure reason;

            if (split.length > 0) {
                switch (split[split.length - 1]) {
                    case "EXCEPTION_RETURN_EMPTY":
                        reason = RequestFailure.NO_FILL;
                        break;
                    case "EXCEPTION_UNIT_NOT_FOUND":
                    case "EXCEPTION_UNIT_ID_EMPTY":
                    case "EXCEPTION_UNIT_NOT_FOUND_IN_APP":
                    case "EXCEPTION_UNIT_ADTYPE_ERROR":
                    case "EXCEPTION_APP_ID_EMPTY":
                    case "EXCEPTION_APP_NOT_FOUND":
                        reason = RequestFailure.CONFIGURATION_ERROR;
                        break;
                    case "EXCEPTION_TIMEOUT":
                        reason = RequestFailure.TIMEOUT;
                        break;
                    default:
                        reason = RequestFailure.UNKNOWN;
                        break;
                }
            } else {
                reason = RequestFailure.UNKNOWN;
            }

            holder.fetchResult.set(new DisplayableFetchResult(new FetchFailure(reason, errorMessage)));
        }

        @Override
        public void onAdShow() {
            Logger.debug("MintegralAdapter: onAdShow called. PMN = " + pmnAd);
            holder.displayEvents.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onAdClose(boolean completed, String rewardName, float rewardAmount) {
            Logger.debug("MintegralAdapter: onAdClose called. isCompleteView = " + completed);
            // Only an incomplete view is recorded here. A complete view is left to
            // onVideoComplete, which sets completed to true.
            if (!completed) {
                holder.completed.set(completed);
            }
            // Close is signalled after the completion state has been handled.
            holder.closed.set(true);
        }

        @Override
        public void onShowFail(String errorMessage) {
            Logger.debug("MintegralAdapter: onShowFail called. PMN = " + pmnAd + ", err = " + errorMessage);
            holder.displayEvents.sendEvent(new DisplayResult(
                    new DisplayResult.ErrorInfo(DisplayResult.ErrorType.INTERNAL_ERROR, errorMessage, null)));
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            Logger.debug("MintegralAdapter: onVideoAdClicked called.");
            holder.clickEvents.sendEvent(true);
        }

        @Override
        public void onVideoComplete(String placementId) {
            // The SDK reports that the video finished; this marks the reward as earned.
            holder.completed.set(true);
        }

        @Override
        public void onEndcardShow(String placementId) {
            // Intentionally empty
        }
    }

    /**
     * Shared show logic for both ad types. pmnAd is the PMN ad used for bid loading, or null when the
     * plain handler was loaded.
     */
    public abstract class CachedAdBase implements CachedAd {
        /**
         * Holder whose futures and streams the AdDisplay is built from.
         */
        final AdState adState;
        final PMNAd pmnAd;

        protected ExpiryListener expiryListener;

        CachedAdBase(@NonNull AdState adState, @Nullable PMNAd pmnAd) {
            this.adState = adState;
            this.pmnAd = pmnAd;
        }

        @NonNull
        @Override
        public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            AdDisplay adDisplay;

            // Checks readiness first, so show is only called on a handler that reports a loaded
            // ad.
            if (isAdReady()) {
                AdDisplay.Builder builder = AdDisplay.newBuilder();
                builder.displayEventStream = adState.displayEvents;
                builder.clickEventStream = adState.clickEvents;
                builder.closeListener = adState.closed;
                builder.rewardListener = adState.completed;
                // The display is built before showCachedAd runs, so the returned object already
                // refers to the streams that the show callbacks will write to.
                adDisplay = builder.build();
                showCachedAd();
            } else {
                // Not ready: a fresh AdDisplay, not linked to the holder, receives NOT_READY, and
                // the SDK show is never called.
                adDisplay = AdDisplay.newBuilder().build();
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }

            return adDisplay;
        }

        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
            this.expiryListener = expiryListener;
        }

        protected abstract void showCachedAd();
        protected abstract boolean isAdReady();
    }

    /**
     * Has a slot for each rewarded handler; performNetworkFetch fills one and leaves the other
     * null.
     */
    private final class RewardedHolder extends AdState {
        final MTGRewardVideoHandler rewardedHandler;
        final MTGBidRewardVideoHandler bidRewardedHandler;

        private RewardedHolder(MTGRewardVideoHandler rewardedHandler, MTGBidRewardVideoHandler bidRewardedHandler) {
            this.rewardedHandler = rewardedHandler;
            this.bidRewardedHandler = bidRewardedHandler;
        }
    }

    /**
     * Interstitial counterpart of RewardedHolder, with one handler slot filled per fetch.
     */
    private final class InterstitialHolder extends AdState {
        final MTGInterstitialVideoHandler interstitialHandler;
        final MTGBidInterstitialVideoHandler bidInterstitialHandler;

        private InterstitialHolder(MTGInterstitialVideoHandler interstitialHandler, MTGBidInterstitialVideoHandler bidInterstitialHandler) {
            this.interstitialHandler = interstitialHandler;
            this.bidInterstitialHandler = bidInterstitialHandler;
        }
    }

    /**
     * State for one load, shared by its listener and its cached ad. Each fetch creates a new one,
     * so nothing carries over between ads.
     */
    private class AdState {
        final SettableFuture<DisplayableFetchResult> fetchResult;
        final EventStream<DisplayResult> displayEvents;
        final SettableFuture<Boolean> closed;
        final EventStream<Boolean> clickEvents;
        final SettableFuture<Boolean> completed;

        private AdState() {
            // fetchResult is set by load callbacks; the other four are fed by display callbacks
            // and passed to AdDisplay.
            fetchResult = SettableFuture.create();
            displayEvents = EventStream.create();
            closed = SettableFuture.create();
            clickEvents = EventStream.create();
            completed = SettableFuture.create();
        }
    }
}
