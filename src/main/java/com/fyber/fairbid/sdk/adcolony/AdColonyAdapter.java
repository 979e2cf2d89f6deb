/*
 * Connects the AdColony SDK to the mediation layer for interstitial and rewarded ads. onInit reads
 * the app id and zone placements and narrows the configured ad types, and onStart then configures
 * the SDK with that app id, user metadata and every zone, so onInit must run first. Each fetch
 * calls requestInterstitial with a new AdColonyAd listener, which completes the returned future on
 * fill or no-fill. That same object then serves as the cached ad: its show registers for rewards,
 * and its SDK callbacks feed the AdDisplay streams. setGdprConsent rewrites the options the SDK
 * already holds.
 */
package com.fyber.fairbid.sdk.adcolony;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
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
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.user.UserInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonyAdapter extends PMNNetworkAdapter {

    // Lazily set: true when the AdColony SDK supports GDPR consent strings
    private static AtomicBoolean consentStringSupported = null;
    /**
     * Starts with both ad types, and onInit removes each type that has no placements.
     * getConfiguredAdTypeCapabilities returns this same set instance, so callers see those
     * removals.
     */
    private final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    /**
     * Null until onInit reads it; onStart and getPMNNetworkInfo both pass this value on.
     */
    private String appId;
    /**
     * Serialises the requestInterstitial call in performNetworkFetch, so concurrent fetches reach
     * the SDK one at a time.
     */
    private Object lock = new Object();

    @Override
    protected void onStart() {
        // Every option and all user metadata must be set on this object before the configure call
        // at the end of the method.
        com.adcolony.sdk.AdColonyAppOptions adColonyAppOptions = new com.adcolony.sdk.AdColonyAppOptions();
        // On the device family that ClassChecker detects, the SDK is told which store the app came
        // from.
        if (ClassChecker.isAmazonDevice()) {
            adColonyAppOptions.setOriginStore("amazon");
        }

        AdColonyUserMetadata userMetadata = new AdColonyUserMetadata();
        // Each user field is passed only when UserInfo has a value for it. The age getter is
        // called twice, once to test the value and once to read it.
        if (UserInfo.getAgeFromBirthdate() != null) {
            userMetadata.setUserAge(UserInfo.getAgeFromBirthdate().intValue());
        }
        if (UserInfo.getLocation() != null) {
            userMetadata.setUserLocation(UserInfo.getLocation());
        }
        if (UserInfo.getPostalCode() != null) {
            userMetadata.setUserPostalCode(UserInfo.getPostalCode());
        }
        // Only MALE and FEMALE produce a non-empty string. OTHER and any value not listed leave
        // the empty default.
        String gender = "";
        switch (UserInfo.getGender()) {
            case MALE:
                gender = "male";
                break;
            case FEMALE:
                gender = "female";
                break;
            case OTHER:
                gender = "";
                break;
        }
        userMetadata.setUserGender(gender);

        adColonyAppOptions.setUserMetadata(userMetadata);

        // Rewarded and interstitial zones are merged into one set, so the SDK knows every zone
        // before any fetch asks for one by id.
        Set<String> zones = getConfiguration().adConfiguration.getPlacementIdsFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);

        // Uses the appId that onInit stored, so this depends on onInit having run.
        com.adcolony.sdk.AdColony.configure(getContextReference().getApp(),
                adColonyAppOptions,
                appId,
                zones.toArray(new String[zones.size()]));

        Logger.debug("AdColonyAdapter: onStart Finished");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isOnBoard() {
        // The 3.x package name is the only one that counts. Finding the legacy package only logs a
        // warning, and the method still returns false.
        if (ClassChecker.isClassAvailable("com.adcolony.sdk.AdColony")) {
            return true;
        } else if(ClassChecker.isClassAvailable("com.jirbo.adcolony.AdColony")) {
            Logger.warn("AdColony 2.x not supported, please update to AdColony 3.x");
        }
        return false;
    }

    @Override
    public Network getNetwork() {
        return Network.ADCOLONY;
    }

    @Override
    public String getMarketingVersion() {
        return com.adcolony.sdk.AdColony.getSDKVersion();
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Checks the same app_id key that onInit rejects with an exception when it is empty.
        return !isConfigEmpty("app_id");
    }

    @Override
    @NonNull
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_adcolony;
    }

    @Override
    public void onInit() throws NetworkAdapter.ConfigurationError {
        this.appId = getConfiguration().getValue("app_id");

        // Validation runs in order: the app id first, then at least one placement for either ad
        // type. Only after both pass are the types that lack their own placements removed; for
        // example, with rewarded zones alone the configured set becomes just REWARDED.
        if (TextUtils.isEmpty(appId)) {
            throw new NetworkAdapter.ConfigurationError("No App ID for AdColony");
        }

        AdConfiguration adConfiguration = getConfiguration().adConfiguration;
        if (!adConfiguration.hasPlacementsFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new NetworkAdapter.ConfigurationError("No Zone ID for AdColony");
        }

        if (!adConfiguration.hasPlacementsFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.remove(Constants.AdType.INTERSTITIAL);
        }

        if (!adConfiguration.hasPlacementsFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.remove(Constants.AdType.REWARDED);
        }
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        Logger.debug("AdColonyAdapter: fetch called for " + fetchOptions);

        // Both ad types are fetched through requestInterstitial. The rewarded flag only decides
        // whether show registers a reward listener and whether rewards are reported; any type
        // other than REWARDED is treated as an interstitial.
        boolean rewarded = (adType == Constants.AdType.REWARDED);
        String zoneId = fetchOptions.getCustomPlacementId();

        // A null or empty zone id completes the future at once with a configuration failure, and
        // the SDK is never called.
        if (TextUtils.isEmpty(zoneId)) {
            future.set(
                    createFetchResult(
                            null,
                            new FetchFailure(
                                    RequestFailure.CONFIGURATION_ERROR,
                                    "No zone id found."
                            )
                    )
            );
        } else {
            PMNAd pmnAd = fetchOptions.getPMNAd();

            synchronized (lock) {
                // The future returned below may still be pending. It is completed later by
                // onRequestFilled or onRequestNotFilled on the listener passed here.
                com.adcolony.sdk.AdColony.requestInterstitial(zoneId, new AdColonyAd(this, future, rewarded, pmnAd));
            }
        }
        return future;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    /**
     * A non-null failure wins over the ad, so each result carries exactly one of the two.
     */
    private static DisplayableFetchResult createFetchResult(CachedAd ad, FetchFailure fetchFailure) {
        if (fetchFailure != null) {
            return new DisplayableFetchResult(fetchFailure);
        } else {
            return new DisplayableFetchResult(ad);
        }
    }

    @Override
    public PMNNetworkInfo getPMNNetworkInfo(NetworkModel networkModel, Constants.AdType adType) {
        String zoneId = networkModel.instanceId;
        // PMN info is built only for a non-empty instance id that the configuration marks as
        // programmatic. Null tells the caller this placement is not a PMN one.
        if (!TextUtils.isEmpty(zoneId) && getConfiguration().isProgrammatic(zoneId)) {
            return new PMNNetworkInfo(getCanonicalName(), adType, appId, zoneId, null);
        } else {
            return null;
        }
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.adcolony.sdk.AdColonyInterstitialActivity");
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        com.adcolony.sdk.AdColonyAppOptions options = com.adcolony.sdk.AdColony.getAppOptions();

        // When the SDK returns no options object, the consent value is dropped and nothing is
        // pushed back.
        if (options == null) {
            return;
        }

        // The method probe runs once per process and the answer is kept in a static for every
        // adapter instance. Two threads arriving together may both probe, but they store the same
        // result, and the flag is published only once it holds that result.
        if (consentStringSupported == null) {
            consentStringSupported = new AtomicBoolean(ClassChecker.isMethodAvailable("com.adcolony.sdk.AdColonyAppOptions", "getGDPRConsentString"));
        }

        if (consentStringSupported.get()) {
            // Consent 0 and 1 become the strings "0" and "1"; any other value, such as -1, clears
            // the string with null. When the probe says the method is missing, the options are
            // pushed back unchanged.
            switch (gdprConsent) {
                case 0:
                    options = options.setGDPRConsentString(Integer.toString(0));

                    break;
                case 1:
                    options = options.setGDPRConsentString(Integer.toString(1));
                    break;
                default:
                    options = options.setGDPRConsentString(null);
            }
        }

        com.adcolony.sdk.AdColony.setAppOptions(options);
    }

    @Override
    protected boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        // AdColony ads fetched with a PMNAd are not refetched when they expire, while plain
        // AdColony ads are. Any other CachedAd type uses the base rule.
        if (cachedAd instanceof AdColonyAd) {
            return ((AdColonyAd) cachedAd).pmnAd == null;
        }
        return super.shouldRefetchOnExpire(cachedAd);
    }

    /**
     * One instance is created per fetch. It acts as the fill listener, the reward listener and the
     * cached ad handed back through the future.
     */
    private static final class AdColonyAd extends com.adcolony.sdk.AdColonyInterstitialListener
            implements AdColonyRewardListener, CachedAd {
        /**
         * The weak reference lets the adapter be collected while the SDK still holds this
         * listener. In that case the fill callbacks leave the future unset, and show displays
         * nothing.
         */
        private final WeakReference<AdColonyAdapter> adapterRef;
        private final SettableFuture<DisplayableFetchResult> future;
        private final boolean rewarded;
        boolean expiring = false;
        PMNAd pmnAd;
        private com.adcolony.sdk.AdColonyInterstitial ad;
        private CachedAd.ExpiryListener expiryListener;
        private AdDisplay adDisplay;

        private AdColonyAd(AdColonyAdapter adapter,
                           SettableFuture<DisplayableFetchResult> future,
                           boolean rewarded,
                           PMNAd pmnAd) {
            this.adapterRef = new WeakReference<>(adapter);
            this.future = future;
            this.rewarded = rewarded;
            this.pmnAd = pmnAd;
        }

        @Override
        public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            // If the adapter is gone, nothing is shown and the field's current value is returned,
            // which is null on a first call.
            AdColonyAdapter adapter = adapterRef.get();
            if (adapter != null) {
                if (rewarded) {
                    // The listener is registered just before showing so the reward callback
                    // reaches this ad. onReward removes it again afterwards.
                    com.adcolony.sdk.AdColony.setRewardListener(this);
                }
                Logger.debug("AdColonyAdapter: showing interstitial");
                // A fresh AdDisplay is made for each show, and the lifecycle callbacks below write
                // into whichever instance is current.
                adDisplay = AdDisplay.newBuilder().build();

                // The ad is null if show runs before onRequestFilled has stored it. The display is
                // still returned, but no ad is shown.
                if (ad != null) {
                    ad.show();
                }
            }
            return adDisplay;
        }

        @Override
        public final void setExpiryListener(CachedAd.ExpiryListener expiryListener) {
            this.expiryListener = expiryListener;
        }

        @Override
        public final void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
            Logger.debug("AdColonyAdapter: onRequestFilled called. PMN = " + pmnAd);
            AdColonyAdapter adapter = adapterRef.get();
            if (adapter != null) {
                DisplayableFetchResult displayableFetchResult = createFetchResult(this, null);

                // The SDK ad is stored before the future completes, so a consumer reacting to the
                // completed future can show it straight away.
                this.ad = adColonyAd;
                future.set(displayableFetchResult);
            }
        }

        @Override
        public final void onRequestNotFilled(AdColonyZone adColonyZone) {
            Logger.debug("AdColonyAdapter: onRequestNotFilled called. PMN = " + pmnAd);
            super.onRequestNotFilled(adColonyZone);
            AdColonyAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // A no-fill completes the fetch with a NO_FILL failure, and no cached ad is
                // produced.
                future.set(createFetchResult(
                        null,
                        new FetchFailure(
                                RequestFailure.NO_FILL, "NO_FILL")
                        )
                );
            }
        }

        @Override
        public final void onClicked(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
            super.onClicked(adColonyAd);
            // These callbacks only forward events once show has created an AdDisplay; events
            // arriving earlier are dropped.
            if (adDisplay != null) {
                adDisplay.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public final void onClosed(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
            super.onClosed(adColonyAd);
            // For a rewarded ad closed before any reward arrived, the reward result is settled as
            // false, so anything waiting on it gets an answer. The close signal is set after that.
            if (rewarded && !adDisplay.rewardListener.isDone()) {
                adDisplay.rewardListener.set(false);
            }
            if (adDisplay != null) {
                adDisplay.closeListener.set(true);
            }
        }

        @Override
        public final void onOpened(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
            super.onOpened(adColonyAd);
            if (adDisplay != null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public final void onExpiring(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
            super.onExpiring(adColonyAd);
            // The listener is told the ad expired, and shouldRefetchOnExpire on the adapter
            // decides whether a new fetch follows.
            expiring = true;
            if (expiryListener != null) {
                expiryListener.onExpired(true);
            }
        }

        @Override
        public final void onReward(AdColonyReward reward) {
            if (rewarded && adDisplay != null) {
                // The reward outcome comes from the SDK's success flag. The SDK listener is then
                // removed even for interstitials, so a later rewarded show must register again.
                adDisplay.rewardListener.set(reward.success());
            }
            com.adcolony.sdk.AdColony.removeRewardListener();
        }

    }
}
