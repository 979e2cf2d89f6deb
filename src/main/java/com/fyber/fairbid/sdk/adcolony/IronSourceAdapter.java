/*
 * Connects the mediation framework's NetworkAdapter lifecycle to the IronSource demand-only SDK
 * for interstitial and rewarded ads. onInit checks the app_id and records which of the two ad
 * types have placements. onStart then initializes the SDK on the UI thread and registers two
 * listeners. performNetworkFetch creates per-placement ad objects, stores them in two maps keyed
 * by placement id, and returns a future that the listeners complete from SDK load callbacks. The
 * same maps route show, click, close and reward callbacks to the matching ad's AdDisplay, so a
 * placement must be fetched before its events can reach anything.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.ClassChecker;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter extends NetworkAdapter {

    /**
     * Filled only by onInit and returned as the live set by getConfiguredAdTypeCapabilities, so
     * that method returns an empty set until onInit has succeeded.
     */
    private final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * Keyed by custom placement id. Each interstitial fetch overwrites the previous entry for its
     * placement, and no code here removes entries. Listener events for ids not in this map are
     * dropped.
     */
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Keyed by custom placement id. An entry is removed only when its load fails, and a later
     * fetch can reuse a cached entry while the SDK still reports it available.
     */
    private Map<String, RewardedAd> rewardedAds = new HashMap<>();
    /**
     * Null until isConsentApiAvailable first runs; after that it holds the cached reflection
     * result.
     */
    private AtomicBoolean consentApiAvailable;

    /**
     * Maps the value of error.getErrorCode() onto a RequestFailure. Any value not listed here, including 510,
     * gives UNKNOWN.
     */
    static RequestFailure toRequestFailure(com.ironsource.mediationsdk.logger.IronSourceError error) {
        RequestFailure requestFailure = RequestFailure.UNKNOWN;
        // Example: an error with code 508 ends as BAD_CREDENTIALS, while a code such as 503
        // matches no case and keeps the UNKNOWN set above.
        switch (error.getErrorCode()) {
            case 509: {
                requestFailure = RequestFailure.NO_FILL;
                break;
            }
            case 510: {
                requestFailure = RequestFailure.UNKNOWN;
                break;
            }
            case 520: {
                requestFailure = RequestFailure.NETWORK_ERROR;
                break;
            }
            case 501:
            case 502:
            case 505:
            case 524:
            case 526:
            case 527: {
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            }
            case 508: {
                requestFailure = RequestFailure.BAD_CREDENTIALS;
                break;
            }
        }
        return requestFailure;
    }

    @Override
    public boolean isOnBoard() {
        // The adapter counts as on board only when the IronSource class can be found by its fully
        // qualified name.
        return ClassChecker.isClassPresent
                (
                        "com.ironsource.mediationsdk.IronSource"
                );
    }

    @Override
    public Network getNetwork() {
        return Network.IRONSOURCE;
    }

    @Override
    public String getMarketingVersion() {
        // The version string comes from the SDK at runtime and is also used in the GDPR log lines
        // below.
        return SDKUtils.getSDKVersion();
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as present when the configured app_id is not empty; onStart passes the
        // same value to the SDK as the app key.
        return !isConfigEmpty("app_id");
    }

    @NonNull
    @Override
    public List<String> getCredentialsInfo() {
        // A single entry that shows the configured app_id under the label App Key.
        return Collections.singletonList(
                "App Key: " + getConfiguration().getValue("app_id")
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_ironsource;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // The full set this adapter can serve, regardless of configuration; compare
        // getConfiguredAdTypeCapabilities.
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public void onInit() throws ConfigurationError {
        // A missing app key fails init before any placement check, so configuredAdTypes is left
        // untouched.
        if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new ConfigurationError("No App Key for Iron Source");
        } else {
            AdConfiguration adConfiguration = getConfiguration().adConfiguration;
            // Example: with an app key and only a REWARDED placement, configuredAdTypes becomes
            // {REWARDED}; with neither placement, init throws instead.
            if (adConfiguration.hasAnyPlacement(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
                if (adConfiguration.hasPlacement(Constants.AdType.INTERSTITIAL)) {
                    configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
                }
                if (adConfiguration.hasPlacement(Constants.AdType.REWARDED)) {
                    configuredAdTypes.add(Constants.AdType.REWARDED);
                }
            } else {
                throw new ConfigurationError("No placements for IronSource");
            }
        }
    }

    @Override
    protected void onStart() {
        // The SDK calls run as a task on the UI thread executor, and adapterStarted is set inside
        // that task, so start finishes after onStart returns, in line with isAdapterStartAsync
        // returning true.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public final void run() {
                Activity activity = getContextReference().activity;
                // With no activity the SDK is not initialized at all and start is marked as
                // failed.
                if (activity == null) {
                    IronSourceAdapter.this.adapterStarted.set(false);
                } else {
                    String appKey = getConfiguration().getValue("app_id");
                    // Listeners are registered after initISDemandOnly so that callbacks after this point reach
                    // the maps in this adapter.
                    IronSource.onResume(activity);
                    String IRONSOURCE_MEDIATION_TYPE = "heyzap";
                    IronSource.setMediationType(IRONSOURCE_MEDIATION_TYPE);
                    // One call initializes both the rewarded video and the interstitial
                    // demand-only ad units with the configured app key.
                    IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
                    IronSource.setISDemandOnlyInterstitialListener(new InterstitialListener());
                    IronSource.setISDemandOnlyRewardedVideoListener(new RewardedListener());
                    // Set only once the listeners are registered, so an adapter marked started
                    // already has its callbacks wired.
                    IronSourceAdapter.this.adapterStarted.set(true);
                }
            }
        });
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> future;
        // The custom placement id is used as the IronSource instance id. An empty or null id fails
        // at once with CONFIGURATION_ERROR and the SDK is not called.
        String customPlacementId = fetchOptions.getCustomPlacementId();
        if (TextUtils.isEmpty(customPlacementId)) {
            future = SettableFuture.create();
            future.set(new DisplayableFetchResult(
                    new FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "No instance found."
                    )
            ));
        } else {
            Constants.AdType adType = fetchOptions.getAdType();

            switch (adType) {
                case INTERSTITIAL:
                    // A new InterstitialAd is built on every interstitial fetch, even for a
                    // placement that is already in the map.
                    InterstitialAd interstitialAd = new InterstitialAd(customPlacementId);
                    // When isISDemandOnlyInterstitialReady already returns true, the future is completed
                    // here and loadISDemandOnlyInterstitial is skipped. Otherwise the future stays pending until a listener callback sets
                    // it.
                    if (IronSource.isISDemandOnlyInterstitialReady(customPlacementId)) {
                        interstitialAd.fetchFuture.set(new DisplayableFetchResult(interstitialAd));
                    } else {
                        IronSource.loadISDemandOnlyInterstitial(interstitialAd.placementId);
                    }
                    // put replaces any earlier entry, so later listener callbacks for this
                    // placement reach this new object and its future.
                    interstitialAds.put(customPlacementId, interstitialAd);
                    // The caller receives the ad's own future, which onInterstitialAdReady or
                    // onInterstitialAdLoadFailed completes if it is still pending.
                    future = interstitialAd.fetchFuture;
                    break;
                case REWARDED:
                    RewardedAd rewardedAd;
                    // A cached rewarded entry is reused only when it is already in the map and
                    // isISDemandOnlyRewardedVideoAvailable also returns true for it. In that case the caller gets a new, already
                    // completed future rather than the entry's own future.
                    if (rewardedAds.containsKey(customPlacementId) && IronSource.isISDemandOnlyRewardedVideoAvailable(customPlacementId)) {
                        rewardedAd = rewardedAds.get(customPlacementId);
                        future = SettableFuture.create();
                        future.set(new DisplayableFetchResult(rewardedAd));
                    } else {
                        // Example: the first fetch for a placement finds no entry, stores a new
                        // RewardedAd, starts a load and returns its pending future. A second fetch
                        // after the load succeeded, while the SDK still reports the video
                        // available, takes the branch above and gets a new completed future that
                        // wraps the same RewardedAd.
                        rewardedAd = new RewardedAd(customPlacementId);
                        rewardedAds.put(customPlacementId, rewardedAd);
                        IronSource.loadISDemandOnlyRewardedVideo(customPlacementId);
                        future = rewardedAd.fetchFuture;
                    }
                    break;
                default:
                    // Any ad type other than interstitial or rewarded gets an INTERNAL failure in
                    // a future that is already completed.
                    future = SettableFuture.create();
                    future.set(new DisplayableFetchResult(
                            new FetchFailure(
                                    RequestFailure.INTERNAL,
                                    "Unsupported Creative Type"
                            )
                    ));
                    break;
            }
        }
        return future;
    }

    @Override
    protected boolean isAdapterStartAsync() {
        // The base class is told that start completes later, when the UI-thread task in onStart
        // sets adapterStarted.
        return true;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE"
        );
    }

    @Override
    public List<String> getActivities() {
        // Fully qualified names of the IronSource activity classes this adapter reports.
        return Arrays.asList(
                "com.ironsource.sdk.controller.ControllerActivity",
                "com.ironsource.sdk.controller.InterstitialActivity",
                "com.ironsource.sdk.controller.OpenUrlActivity"
        );
    }

    @Override
    public void setGdprConsent(final int gdprConsent) {
        // The raw value is logged before any check, so values other than 0 and 1 still show up in
        // this log line.
        Logger.debug(
                String.format(Locale.ENGLISH, "IronSource SDK v%s " +
                                "called with gdprConsent = %s",
                        getMarketingVersion(), gdprConsent
                )
        );

        // Consent is passed on only when setConsent(boolean) exists on IronSource. Only 0 and 1 are
        // forwarded. Any other value is ignored without a log.
        if (isConsentApiAvailable()) {
            switch (gdprConsent) {
                case 0: {
                    IronSource.setConsent(false);
                    break;
                }
                case 1: {
                    IronSource.setConsent(true);
                    break;
                }
                default:
                    break;
            }
        } else {
            // When setConsent is missing, only this message is logged and the consent value is
            // dropped.
            Logger.debug(
                    String.format(Locale.ENGLISH,
                            "This version of IronSource SDK - v%s - is not supporting " +
                                    "GDPR yet.\nPlease update to 6.7.9 or higher",
                            getMarketingVersion()
                    )
            );
        }
    }

    // Looks up once via reflection whether the SDK offers setConsent(boolean)
    private boolean isConsentApiAvailable() {
        // Lazy check. On the first call the flag is created as false and set to true if getMethod
        // finds the method; later calls return the stored value without reflection.
        if (consentApiAvailable == null) {
            consentApiAvailable = new AtomicBoolean(false);
            try {
                // A NoSuchMethodException leaves the flag false, and the empty catch adds no log
                // of its own.
                IronSource.class.getMethod("setConsent", boolean.class);
                consentApiAvailable.set(true);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return consentApiAvailable.get();
    }

    /**
     * Per-placement state. Listener load callbacks complete fetchFuture; display is replaced on
     * each show and receives open, show-failure, click, close and reward events from the
     * listeners.
     */
    abstract class BaseAd implements CachedAd {
        final String placementId;
        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        /**
         * Created up front so that listener callbacks arriving before any show still have a
         * non-null display to write to.
         */
        AdDisplay display = AdDisplay.newBuilder().build();

        BaseAd(String placementId) {
            this.placementId = placementId;
        }

        /**
         * The expiry listener is ignored, so these ads never report expiry.
         */
        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            // Fallback that reports GENERIC_ERROR at once; both subclasses in this file override
            // show, so neither uses it.
            display = AdDisplay.newBuilder().build();
            display.displayEventStream.sendEvent(DisplayResult.GENERIC_ERROR);
            return display;
        }
    }

    private final class InterstitialAd extends BaseAd {
        InterstitialAd(String placementId) {
            super(placementId);
        }

        @Override
        public final AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            // A new AdDisplay is made on each show, so listener events go to the display returned
            // by the most recent show call for this ad.
            display = AdDisplay.newBuilder().build();
            // When isISDemandOnlyInterstitialReady returns false, NOT_READY is sent at once and
            // showISDemandOnlyInterstitial is not called.
            if (!IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                // The outcome arrives later through the InterstitialListener open, show-failed,
                // click and close callbacks on this display.
                IronSource.showISDemandOnlyInterstitial(placementId);
            }
            return display;
        }
    }

    private final class RewardedAd extends IronSourceAdapter.BaseAd  {
        /**
         * Set by onRewardedVideoAdRewarded, then read and reset by onRewardedVideoAdClosed, so a
         * reward from one showing does not carry over to the next.
         */
        private boolean rewarded = false;

        RewardedAd(String placementId) {
            super(placementId);
        }

        @Override
        public final AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
            display = AdDisplay.newBuilder().build();
            // When isISDemandOnlyRewardedVideoAvailable returns false, NOT_READY is sent and the stored future is left as it is.
            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                if (rewardedAds.containsKey(placementId)) {
                    // fresh future for the next fetch of this placement
                    RewardedAd rewardedAd = rewardedAds.get(placementId);
                    // Swapping in a fresh future before showISDemandOnlyRewardedVideo runs means a later fetch of this
                    // placement waits on a new, unset future. Without it, the old, already
                    // completed future would be handed back.
                    rewardedAd.fetchFuture = SettableFuture.create();
                }
                // The outcome arrives later through RewardedListener callbacks on this ad's
                // display.
                IronSource.showISDemandOnlyRewardedVideo(placementId);
            }
            return display;
        }
    }

    private final class InterstitialListener implements com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener {
        private InterstitialListener() {
        }

        @Override
        public final void onInterstitialAdReady(String placementId) {
            // Callbacks for placements that were never fetched are ignored. Setting the future
            // here completes the fetch that is waiting on this placement.
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                interstitialAd.fetchFuture.set(new DisplayableFetchResult(interstitialAd));
            }
        }

        @Override
        public final void onInterstitialAdLoadFailed(String placementId, com.ironsource.mediationsdk.logger.IronSourceError error) {
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                // The fetch failure carries the mapped RequestFailure, with error.getErrorMessage() as its text.
                FetchFailure failure = new FetchFailure(toRequestFailure(error), error.getErrorMessage());
                interstitialAd.fetchFuture.set(new DisplayableFetchResult(failure));
            }
        }

        @Override
        public final void onInterstitialAdOpened(String placementId) {
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                // SUCCESS is sent when the SDK reports the ad opened, and it goes to the display
                // of the latest show.
                interstitialAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public final void onInterstitialAdClosed(String placementId) {
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                // Only closeListener is set, because interstitials produce no reward result.
                interstitialAd.display.closeListener.set(true);
            }
        }

        @Override
        public final void onInterstitialAdShowFailed(String placementId, com.ironsource.mediationsdk.logger.IronSourceError error) {
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                // Show failures are always reported as INTERNAL_ERROR, with error.getErrorMessage() as the
                // message.
                DisplayResult displayResult = new DisplayResult(
                        new DisplayResult.ErrorInfo(DisplayResult.ErrorType.INTERNAL_ERROR, error.getErrorMessage(), null)
                );
                interstitialAd.display.displayEventStream.sendEvent(displayResult);
            }
        }

        @Override
        public final void onInterstitialAdClicked(String placementId) {
            if (interstitialAds.containsKey(placementId)) {
                InterstitialAd interstitialAd = interstitialAds.get(placementId);
                // Each click callback sends one true event on the click stream of the current
                // display.
                interstitialAd.display.clickEventStream.sendEvent(true);
            }
        }
    }

    private final class RewardedListener implements com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener {
        private RewardedListener() {
        }

        @Override
        public final void onRewardedVideoAdLoadSuccess(String placementId) {
            // The get followed by a null check matches containsKey followed by get, because no
            // null values are ever put into rewardedAds.
            RewardedAd rewardedAd = rewardedAds.get(placementId);
            if (rewardedAd != null) {
                rewardedAd.fetchFuture.set(new DisplayableFetchResult(rewardedAd));
            }
        }

        @Override
        public final void onRewardedVideoAdLoadFailed(String placementId, com.ironsource.mediationsdk.logger.IronSourceError error) {
            RewardedAd rewardedAd = rewardedAds.get(placementId);
            if (rewardedAd != null) {
                FetchFailure failure = new FetchFailure(toRequestFailure(error), error.getErrorMessage());
                rewardedAd.fetchFuture.set(new DisplayableFetchResult(failure));
                // Removing the entry makes the next fetch for this placement start a new load.
                // Until then, later callbacks for this placement are dropped.
                rewardedAds.remove(placementId);
            }
        }

        @Override
        public final void onRewardedVideoAdClicked(String placementId) {
            if (rewardedAds.containsKey(placementId)) {
                RewardedAd rewardedAd = rewardedAds.get(placementId);
                rewardedAd.display.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public final void onRewardedVideoAdRewarded(String placementId) {
            if (rewardedAds.containsKey(placementId)) {
                RewardedAd rewardedAd = rewardedAds.get(placementId);
                // Only recorded here. The reward result is reported when the ad closes, in
                // onRewardedVideoAdClosed.
                rewardedAd.rewarded = true;
            }
        }

        @Override
        public final void onRewardedVideoAdOpened(String placementId) {
            if (rewardedAds.containsKey(placementId)) {
                RewardedAd rewardedAd = rewardedAds.get(placementId);
                rewardedAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public final void onRewardedVideoAdClosed(String placementId) {
            if (rewardedAds.containsKey(placementId)) {
                RewardedAd rewardedAd = rewardedAds.get(placementId);
                // Example: a rewarded callback followed by close sets rewardListener to true,
                // while a close with no rewarded callback sets it to false. The reward result is
                // set before closeListener, and the flag is cleared for the next showing.
                if (rewardedAd.rewarded) {
                    rewardedAd.display.rewardListener.set(true);
                } else {
                    rewardedAd.display.rewardListener.set(false);
                }
                rewardedAd.rewarded = false;
                rewardedAd.display.closeListener.set(true);
            }
        }

        @Override
        public final void onRewardedVideoAdShowFailed(String placementId, com.ironsource.mediationsdk.logger.IronSourceError error) {
            if (rewardedAds.containsKey(placementId)) {
                RewardedAd rewardedAd = rewardedAds.get(placementId);
                // As with interstitials, every show failure is reported as INTERNAL_ERROR carrying
                // the SDK's error message.
                DisplayResult displayResult = new DisplayResult(
                        new DisplayResult.ErrorInfo(DisplayResult.ErrorType.INTERNAL_ERROR, error.getErrorMessage(), null)
                );
                rewardedAd.display.displayEventStream.sendEvent(displayResult);
            }
        }
    }

}
