/*
 * Runs a waterfall of ad networks for one interstitial slot and one rewarded-video slot, with the
 * order read from the JSON config given to the constructor. A main-looper Handler, started by
 * startPolling, refills the "inter" and "video" queues whenever they are empty. On each tick, when
 * a slot has no load in flight and no ready ad, it asks the network at the head of that slot's
 * queue to load. Every network's callbacks go through shared helpers: a failed load drops the head
 * entry so the next tick tries the next network, and a successful load stores a wrapper in
 * interstitialAd or rewardedAd and clears the queue. Callers check isInterstitialReady or
 * isRewardedReady before showInterstitial or showRewarded, and the stored callback fires on close.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.AdRegistration;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wrapper classes are inner rather than static because their readiness checks and show
 * listeners use this instance's network names, flags and tracking helpers. Every tracking call
 * goes through AdManager's static trackEvent and trackEventData.
 */
public class MediationManager {
    /* Json */
    private final String configJson;
    private final String flowName;

    /* Network keys used in the config. */
    private final String admName = "adm";
    private final String facebookName = "fb";
    private final String appLovinName = "app";
    private final String tapjoyName = "tap";
    private final String chartboostName = "chart";
    private final String unityName = "unity";
    private final String ironSourceName = "iron";
    private final String startAppName = "start";
    private final String vungleName = "vungle";
    private final String adColonyName = "adcolony";
    private final String fyberName = "fyber";
    private final String amazonName = "amazon";

    /* Ad */
    public InterstitialWrapper interstitialAd;
    /**
     * Holds the last rewarded ad whose load succeeded. It is replaced on the next success and
     * never set back to null. Instead, RewardedWrapper.show blanks the wrapper's network so that
     * isReady turns false and polling loads another ad.
     */
    public RewardedWrapper rewardedAd;

    /* Status */
    private boolean interstitialReady = true;
    /**
     * The readiness flags here, and interstitialReady just above, mean that no load is in flight
     * for the slot, not that an ad is available. markRewardedLoading sets the flag false, and the
     * loaded and failed helpers set it true again. Both flags start true so that the first tick
     * can begin a load.
     */
    private boolean rewardedReady = true;
    /**
     * Stands in for the readiness of an AppLovin interstitial, because InterstitialWrapper.isReady
     * reads this flag instead of asking the stored AppLovinAd. It is cleared when a load starts
     * and set in adReceived.
     */
    private boolean appLovinReady;
    /**
     * Set by onRewardedCompleted and cleared only by onRewardedPlayStart. onRewardedClosed hands
     * whatever value it holds when its posted Runnable runs to the rewarded callback.
     */
    private boolean rewardGranted;

    /* Listener */
    private InterstitialCallback interstitialListener;
    /**
     * Holds the callback from the most recent showRewarded call, and interstitialListener does the
     * same for interstitials. Every later close reports to the stored callback until another show
     * replaces it.
     */
    private VideoCallback rewardedListener;

    /* Interval second, default 3 seconds. */
    private int intervalSecond;

    /* Queue */
    private ArrayList<AdSlot> interstitialQueue = new ArrayList<AdSlot>();
    /**
     * Each queue keeps config order, and index 0 is the entry tried next. A failure removes the
     * head, a success clears the whole list, and an empty list is rebuilt from configJson on the
     * next tick, so the waterfall starts again from the top.
     */
    private ArrayList<AdSlot> rewardedQueue = new ArrayList<AdSlot>();

    /**
     * The constructor only stores its inputs. No queue is parsed and no network is touched until
     * startPolling schedules the first Handler tick.
     */
    public MediationManager(String json, String name) {
        configJson = json;
        flowName = name;
    }

    /**
     * Whether the loaded interstitial is ready to show.
     */
    public boolean isInterstitialReady(boolean track) {
        if (interstitialAd == null) {
            return false;
        }

        // With track true, the wrapper records a platform_int_<network>_is_ready or _is_not_ready
        // event. The Handler passes false so that polling does not record these events on every
        // tick.
        return interstitialAd.isReady(track);
    }

    /**
     * Stores the close listener and shows the loaded interstitial.
     */
    public boolean showInterstitial(InterstitialCallback interstitialListener) {
        // The callback is stored before show so that a close reported through onInterstitialClosed
        // reaches this caller's callback and not an earlier one.
        this.interstitialListener = interstitialListener;
        // Requires a non-null interstitialAd, so callers check isInterstitialReady first. The
        // wrapper checks readiness again per network and skips the SDK show call when the ad is
        // not ready, but this method returns true in either case.
        interstitialAd.show();

        return true;
    }

    /**
     * Whether the loaded rewarded video is ready to show.
     */
    public boolean isRewardedReady(boolean track) {
        if (rewardedAd == null) {
            return false;
        }

        return rewardedAd.isReady(track);
    }

    /**
     * Stores the close listener and shows the loaded rewarded video.
     */
    public boolean showRewarded(VideoCallback rewardedListener) {
        // The callback is stored first so that the posted close Runnable in onRewardedClosed hands
        // rewardGranted to this caller.
        this.rewardedListener = rewardedListener;
        // Requires a non-null rewardedAd, which isRewardedReady checks. RewardedWrapper.show
        // returns early on a null ad and otherwise blanks the wrapper's network after trying to
        // show.
        rewardedAd.show();

        return true;
    }

    /* ---------- For interstitial queue. ---------- */
    private void parseInterstitialQueue(){
        // The queue is refilled only when it is empty, so a waterfall that is partly through keeps
        // its position. After a success or after every entry has failed, the list is empty and the
        // next call rebuilds it from the first configured entry.
        if (interstitialQueue.size() != 0)
            return;

        // With an empty config the queue stays empty and the Handler starts no interstitial loads,
        // though it keeps ticking.
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                // A missing or non-array "inter" key throws into the outer catch and leaves the
                // queue empty. Because the queue stays empty, the next tick tries the parse again.
                JSONArray jsonArray = jsonObject.getJSONArray("inter");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    // These defaults apply when an entry lacks the field or holds a value that
                    // getString or getInt cannot convert.
                    String id = "";
                    int priority = 1;
                    try {
                        id = item.getString("id");
                    }
                    catch (Throwable e) {
                    }

                    try {
                        priority = item.getInt("priority");
                    }
                    catch (Throwable e) {
                    }

                    // An entry without "type" is skipped, because the Handler could not choose a
                    // loader for it. Example: [{"type":"fb","id":"A","priority":2},{"id":"B"}]
                    // gives one slot, fb with id A and priority 2. A third entry {"type":"adm"}
                    // would add adm with an empty id and priority 1.
                    try {
                        String type = item.getString("type");
                        AdSlot adSlot = new AdSlot(type, id, priority);
                        interstitialQueue.add(adSlot);
                    }
                    catch (Throwable e) {
                    }
                }
            }
            catch (Throwable e) {
                // Only the outer parse failure is printed. Failures on a single entry are dropped
                // without a trace.
                e.printStackTrace();
            }
        }
    }

    /* ---------- For video queue. ---------- */
    private void parseRewardedQueue(){
        // Same refill rule as the interstitial queue, so an in-progress rewarded waterfall keeps
        // its head entry.
        if (rewardedQueue.size() != 0)
            return;

        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                // Reads the "video" array instead of "inter". Field defaults and the skipping of
                // entries without "type" work as in parseInterstitialQueue.
                JSONArray jsonArray = jsonObject.getJSONArray("video");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    String id = "";
                    int priority = 1;
                    try {
                        id = item.getString("id");
                    }
                    catch (Throwable e) {
                    }

                    try {
                        priority = item.getInt("priority");
                    }
                    catch (Throwable e) {
                    }

                    try {
                        String type = item.getString("type");
                        AdSlot adSlot = new AdSlot(type, id, priority);
                        rewardedQueue.add(adSlot);
                    }
                    catch (Throwable e) {
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /* ---------- Admob ad. ---------- */
    private void loadAdmInterstitial(final String adUnitId, final int priority){
        // Checks the queue again before loading. If it is empty, the slot is only marked idle so
        // that a later tick can proceed.
        if (interstitialQueue.size() == 0)
            interstitialReady = true;
        else {
            // Built on AdManager.currentActivity, which the Handler checks for null before
            // dispatching any loader.
            final InterstitialAd interstitial = new InterstitialAd(AdManager.currentActivity);
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Replaces any earlier interstitial wrapper. The priority stored in the
                    // wrapper is what the show-time event names use.
                    interstitialAd = new InterstitialWrapper(admName, interstitial, priority);
                    markInterstitialLoaded(admName, priority);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // describeAdmError turns the numeric code into text, which becomes the "err"
                    // value of the three load_fail events.
                    onInterstitialLoadFailed(admName, describeAdmError(errorCode), priority);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    onInterstitialClicked(admName, priority);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A null directId means a close here starts no direct reload. The next ad for
                    // this network comes from polling once the wrapper reports not ready.
                    onInterstitialClosed(admName, null, priority);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    // The SDK impression callback counts as the show event. onAdOpened below only
                    // records its own _open events.
                    onInterstitialShown(admName, priority);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AdManager.trackEvent("ad_int_adm_left_application");
                    // With priority 2, the second call records ad_int_adm_2_left_application
                    // alongside the network-wide event.
                    AdManager.trackEvent("ad_int_adm_" + priority + "_left_application");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdManager.trackEvent("ad_int_adm_open");
                    AdManager.trackEvent("ad_int_adm_" + priority + "_open");
                }
            });
            // The slot is marked busy before loadAd. If the result came back before this mark,
            // marking afterwards would set interstitialReady back to false with no callback left
            // to reset it.
            markInterstitialLoading(admName, priority);
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadAdmRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0)
            rewardedReady = true;
        else {
            // The instance comes from createRewardedVideoAd through reflection. If every candidate
            // factory fails, the RuntimeException is not caught here and propagates to the caller.
            final RewardedVideoAd rewardedVideoAd = createRewardedVideoAd(AdManager.currentActivity);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Stores the SDK object itself. RewardedWrapper later calls isLoaded and show
                    // on it.
                    rewardedAd = new RewardedWrapper(admName, rewardedVideoAd, priority);
                    markRewardedLoaded(admName, priority);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdManager.trackEvent("ad_video_adm_open");
                    AdManager.trackEvent("ad_video_adm_" + priority + "_open");
                }

                @Override
                public void onRewardedVideoStarted() {
                    // Clears rewardGranted at play start so that a reward from an earlier ad
                    // cannot be reported for this one.
                    onRewardedPlayStart(admName, priority);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // The posted close Runnable reads rewardGranted when it runs, so an onRewarded
                    // that has already set the flag is reflected in the callback.
                    onRewardedClosed(admName, null, priority);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // This is the only AdMob callback that grants the reward.
                    // onRewardedVideoCompleted below only tracks.
                    onRewardedCompleted(admName, priority);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // For AdMob rewarded video, leaving the application is what counts as a click.
                    onRewardedClicked(admName, priority);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Uses the same code-to-text mapping as the interstitial failure path.
                    onRewardedLoadFailed(admName, describeAdmError(errorCode), priority);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    AdManager.trackEvent("ad_video_adm_completed");
                    AdManager.trackEvent("ad_video_adm_" + priority + "_completed");
                }
            });
            markRewardedLoading(admName, priority);
            // Unlike the interstitial path, the ad unit id is passed to loadAd rather than set on
            // the object.
            rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        }
    }

    /**
     * Gets the rewarded video instance through the SDK's internal factory classes, tried in order.
     */
    private RewardedVideoAd createRewardedVideoAd(Context context) {
        // Candidate factory class names separated by '|' and tried from left to right. The first
        // one whose no-argument constructor and getRewardedVideoAdInstance(Context) both succeed
        // supplies the instance.
        String factoryClassNames = "com.google.android.gms.internal.ads.zzmb|com.google.android.gms.internal.zzlh";

        if (!TextUtils.isEmpty(factoryClassNames)) {
            String[] names = factoryClassNames.split("\\|");
            for (String name: names) {
                try {
                    Class<?> cls = Class.forName(name);
                    Constructor<?> ctor = cls.getDeclaredConstructor();
                    // setAccessible makes the declared constructor, and later the method, callable
                    // regardless of their access modifiers.
                    ctor.setAccessible(true);
                    Object adManager = ctor.newInstance();
                    Method methodGetRewardedVideoAdInstance = cls.getDeclaredMethod("getRewardedVideoAdInstance", Context.class);
                    methodGetRewardedVideoAdInstance.setAccessible(true);
                    // The result is cast to the public RewardedVideoAd type. A wrong type throws
                    // ClassCastException, which the catch treats like any other failure before
                    // moving on to the next name.
                    return (RewardedVideoAd) methodGetRewardedVideoAdInstance.invoke(adManager, context);
                }
                catch (Throwable e) {
                    // Every failed candidate is printed, so a successful fallback can still leave
                    // a stack trace in the log.
                    e.printStackTrace();
                }
            }
        }

        // Reached only when all candidates have failed. The exception carries no message and goes
        // to loadAdmRewarded's caller.
        throw new RuntimeException();
    }

    /* ---------- Facebook ad. ---------- */
    private void loadFacebookInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0)
            interstitialReady = true;
        else {
            // Facebook takes the placement id in the constructor, and loadAd is called with no
            // arguments.
            final com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(AdManager.currentActivity, adUnitId);
            interstitial.setAdListener(new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    // The SDK's error message text becomes the "err" value of the failure events.
                    onInterstitialLoadFailed(facebookName, adError.getErrorMessage(), priority);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    interstitialAd = new InterstitialWrapper(facebookName, interstitial, priority);
                    markInterstitialLoaded(facebookName, priority);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    onInterstitialClicked(facebookName, priority);
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    super.onInterstitialDisplayed(ad);
                    AdManager.trackEvent("ad_int_fb_displayed");
                    AdManager.trackEvent("ad_int_fb_" + priority + "_displayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                    // Passing adUnitId as directId makes onInterstitialClosed call
                    // loadFacebookInterstitialDirect with the same placement after the close
                    // callback has run.
                    onInterstitialClosed(facebookName, adUnitId, priority);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    super.onLoggingImpression(ad);
                    // The logged impression is the show event. onInterstitialDisplayed above only
                    // records its own _displayed events.
                    onInterstitialShown(facebookName, priority);
                }
            });
            markInterstitialLoading(facebookName, priority);
            // loadAd is called after markInterstitialLoading, for the same ordering reason as the
            // AdMob loader.
            interstitial.loadAd();
        }
    }

    /**
     * Reached from onInterstitialClosed, not from the queue, so it has no queue guard. Its
     * listeners match loadFacebookInterstitial, which means a failure still goes through
     * onInterstitialLoadFailed and removes the current head of interstitialQueue.
     */
    private void loadFacebookInterstitialDirect(final String adUnitId, final int priority) {
        // When the interstitial ad closed, automatically to load another one.
        final com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(AdManager.currentActivity, adUnitId);
        interstitial.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                onInterstitialLoadFailed(facebookName, adError.getErrorMessage(), priority);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                interstitialAd = new InterstitialWrapper(facebookName, interstitial, priority);
                markInterstitialLoaded(facebookName, priority);
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                onInterstitialClicked(facebookName, priority);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
                AdManager.trackEvent("ad_int_fb_displayed");
                AdManager.trackEvent("ad_int_fb_" + priority + "_displayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Passing adUnitId again means every close of this placement schedules another
                // direct reload of the same placement.
                onInterstitialClosed(facebookName, adUnitId, priority);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
                onInterstitialShown(facebookName, priority);
            }
        });
        // This marks the slot busy, so the Handler starts no queued interstitial load while the
        // direct reload is in flight.
        markInterstitialLoading(facebookName, priority);
        interstitial.loadAd();
    }

    private void loadFacebookRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0)
            rewardedReady = true;
        else {
            final com.facebook.ads.RewardedVideoAd rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(AdManager.currentActivity, adUnitId);
            rewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    onRewardedLoadFailed(facebookName, adError.getErrorMessage(), priority);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Keeps the Facebook RewardedVideoAd object, which RewardedWrapper checks with
                    // isAdLoaded and isAdInvalidated.
                    rewardedAd = new RewardedWrapper(facebookName, rewardedVideoAd, priority);
                    markRewardedLoaded(facebookName, priority);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    onRewardedClicked(facebookName, priority);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The logged impression stands in for play start and clears rewardGranted.
                    onRewardedPlayStart(facebookName, priority);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Facebook's completion callback is what grants the reward for this network.
                    onRewardedCompleted(facebookName, priority);
                }

                @Override
                public void onRewardedVideoClosed() {
                    // adUnitId as directId makes onRewardedClosed start loadFacebookRewardedDirect
                    // for the same placement once the callback has run.
                    onRewardedClosed(facebookName, adUnitId, priority);
                }
            });
            markRewardedLoading(facebookName, priority);
            rewardedVideoAd.loadAd();
        }
    }

    /**
     * Reached from onRewardedClosed with the closed placement's id. It skips the queue guard, and
     * a failure still pops the head of rewardedQueue through onRewardedLoadFailed.
     */
    private void loadFacebookRewardedDirect(final String adUnitId, final int priority) {
        // When the rewarded ad closed, automatically to load another one.
        final com.facebook.ads.RewardedVideoAd rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(AdManager.currentActivity, adUnitId);
        rewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onRewardedLoadFailed(facebookName, adError.getErrorMessage(), priority);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                rewardedAd = new RewardedWrapper(facebookName, rewardedVideoAd, priority);
                markRewardedLoaded(facebookName, priority);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onRewardedClicked(facebookName, priority);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                onRewardedPlayStart(facebookName, priority);
            }

            @Override
            public void onRewardedVideoCompleted() {
                onRewardedCompleted(facebookName, priority);
            }

            @Override
            public void onRewardedVideoClosed() {
                onRewardedClosed(facebookName, adUnitId, priority);
            }
        });
        markRewardedLoading(facebookName, priority);
        // The busy flag set just above stops the Handler from starting a queued rewarded load
        // while this one runs.
        rewardedVideoAd.loadAd();
    }

    /**
     * Maps codes 0 to 3 to a label string, and any other code gives "unknown". Example: 3 gives
     * "code = 3 ERROR_CODE_NO_FILL", and 7 gives "unknown".
     */
    private String describeAdmError(int errorCode){
        String adError = "unknown";
        if (errorCode == 0) { // ERROR_CODE_INTERNAL_ERROR = 0;
            adError = "code = 0 ERROR_CODE_INTERNAL_ERROR";
        }
        else if (errorCode == 1) { // ERROR_CODE_INVALID_REQUEST = 1;
            adError = "code = 1 ERROR_CODE_INVALID_REQUEST";
        }
        else if (errorCode == 2) { // ERROR_CODE_NETWORK_ERROR = 2;
            adError = "code = 2 ERROR_CODE_NETWORK_ERROR";
        }
        else if (errorCode == 3) { // ERROR_CODE_NO_FILL = 3;
            adError = "code = 3 ERROR_CODE_NO_FILL";
        }

        return adError;
    }

    /* ---------- AppLovin ad. ---------- */
    private void loadAppLovinInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0)
            interstitialReady = true;
        else {
            // The SDK instance is looked up with the key from getAppLovinKey, which is an empty
            // string when the flow config lacks "applovinKey".
            AppLovinSdk sdk = AppLovinSdk.getInstance(getAppLovinKey(), new AppLovinSdkSettings(AdManager.currentActivity), AdManager.currentActivity);
            sdk.initializeSdk();
            markInterstitialLoading(appLovinName, priority);
            // Cleared after the busy mark so that InterstitialWrapper.isReady reports false for
            // AppLovin until adReceived stores the new ad and sets the flag again.
            appLovinReady = false;
            sdk.getAdService().loadNextAdForZoneId(adUnitId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // Stores the received AppLovinAd itself. InterstitialWrapper.show builds a
                    // dialog for it and attaches the click, show and close listeners at show time.
                    interstitialAd = new InterstitialWrapper(appLovinName, appLovinAd, priority);
                    markInterstitialLoaded(appLovinName, priority);
                    appLovinReady = true;
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // appLovinErrorMessage turns the code into a name for the "err" value of the
                    // failure events.
                    onInterstitialLoadFailed(appLovinName, appLovinErrorMessage(errorCode), priority);
                }
            });
        }
    }

    private void loadAppLovinRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0)
            rewardedReady = true;
        else {
            AppLovinSdk sdk = AppLovinSdk.getInstance(getAppLovinKey(), new AppLovinSdkSettings(AdManager.currentActivity), AdManager.currentActivity);
            sdk.initializeSdk();
            markRewardedLoading(appLovinName, priority);
            // The wrapper keeps this incentivized object rather than the AppLovinAd passed to
            // adReceived, because its isAdReadyToDisplay and show methods drive readiness and
            // playback.
            final AppLovinIncentivizedInterstitial incentivized = AppLovinIncentivizedInterstitial.create(adUnitId, sdk);
            incentivized.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    rewardedAd = new RewardedWrapper(appLovinName, incentivized, priority);
                    markRewardedLoaded(appLovinName, priority);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // The same code-to-name mapping as the interstitial path is used here.
                    onRewardedLoadFailed(appLovinName, appLovinErrorMessage(errorCode), priority);
                }
            });
        }
    }

    /**
     * Turns AppLovin error codes into names for failure tracking by comparing them one at a time,
     * and unmatched codes return "unknow". Example: 204 gives "NO_FILL", -103 gives "NO_NETWORK",
     * and 5 gives "unknow".
     */
    public String appLovinErrorMessage(int code) {
        if (code == -22) {
            return  "SDK_DISABLED";
        }
        else if (code == -102) {
            return  "FETCH_AD_TIMEOUT";
        }
        else if (code == -103) {
            return  "NO_NETWORK";
        }
        else if (code == 204) {
            return  "NO_FILL";
        }
        else if (code == -6) {
            return  "UNABLE_TO_RENDER_AD";
        }
        else if (code == -7) {
            return  "INVALID_ZONE";
        }
        else if (code == -8) {
            return  "INVALID_AD_TOKEN";
        }
        else if (code == -1) {
            return  "UNSPECIFIED_ERROR";
        }
        else if (code == -300) {
            return  "INCENTIVIZED_NO_AD_PRELOADED";
        }
        else if (code == -400) {
            return "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
        }
        else if (code == -500) {
            return "INCENTIVIZED_SERVER_TIMEOUT";
        }
        else if (code == -600) {
            return "INCENTIVIZED_USER_CLOSED_VIDEO";
        }
        else if (code == -800) {
            return "INVALID_RESPONSE";
        }
        else if (code == -900) {
            return "INVALID_URL";
        }
        else if (code == -700) {
            return "UNABLE_TO_PREPARE_NATIVE_AD";
        }
        else if (code == -702) {
            return "NATIVE_AD_IMPRESSION_ALREADY_TRACKED";
        }
        else if (code == -200) {
            return "UNABLE_TO_PRECACHE_RESOURCES";
        }
        else if (code == -201) {
            return "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
        }
        else if (code == -202) {
            return "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
        }
        else {
            return "unknow";
        }
    }

    /* ---------- Tapjoy ad. ---------- */
    private void loadTapjoyInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0)
            interstitialReady = true;
        else {
            // Passes the per-install id from getUserId, which writes a random UUID to preferences
            // on first use.
            Tapjoy.setUserConsent(getUserId());

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // The only connect flag set turns on SDK logging.
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

            // The busy mark comes before connect, so the slot stays busy through both the connect
            // and the placement request that follows it.
            markInterstitialLoading(tapjoyName, priority);
            // Every load connects again and builds a new placement inside the success callback,
            // using the key from getTapjoyKey.
            Tapjoy.connect(AdManager.currentActivity, getTapjoyKey(), connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    TJPlacement interstitialPlacement = new TJPlacement(AdManager.currentActivity, adUnitId, new TJPlacementListener() {
                        @Override
                        public void onRequestSuccess(TJPlacement tjPlacement) {
                            // A successful request with no content is treated as a load failure so
                            // that the waterfall moves to the next network.
                            if (tjPlacement.isContentAvailable()) {
                                interstitialAd = new InterstitialWrapper(tapjoyName, tjPlacement, priority);
                                markInterstitialLoaded(tapjoyName, priority);
                            }
                            else {
                                // No error text exists in this case, so an empty string is
                                // recorded as "err".
                                onInterstitialLoadFailed(tapjoyName, "", priority);
                            }
                        }

                        @Override
                        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                            onInterstitialLoadFailed(tapjoyName, tjError.message, priority);
                        }

                        // Readiness is checked later through isContentReady in the wrapper, so
                        // nothing is needed when content becomes ready.
                        @Override
                        public void onContentReady(TJPlacement tjPlacement) {

                        }

                        @Override
                        public void onContentShow(TJPlacement tjPlacement) {
                            onInterstitialShown(tapjoyName, priority);
                        }

                        @Override
                        public void onContentDismiss(TJPlacement tjPlacement) {
                            onInterstitialClosed(tapjoyName, null, priority);
                        }

                        @Override
                        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {

                        }

                        // Purchase and reward requests from the placement are ignored for
                        // interstitials.
                        @Override
                        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

                        }

                        @Override
                        public void onClick(TJPlacement tjPlacement) {
                            onInterstitialClicked(tapjoyName, priority);
                        }
                    });

                    interstitialPlacement.requestContent();
                }

                @Override
                public void onConnectFailure() {
                    // A failed connect also pops the head entry and frees the slot, so the next
                    // tick tries the next network.
                    onInterstitialLoadFailed(tapjoyName, "", priority);
                }
            });
        }
    }

    private void loadTapjoyRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0)
            rewardedReady = true;
        else {
            Tapjoy.setUserConsent(getUserId());

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

            markRewardedLoading(tapjoyName, priority);
            Tapjoy.connect(AdManager.currentActivity, getTapjoyKey(), connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    TJPlacement videoPlacement = new TJPlacement(AdManager.currentActivity, adUnitId, new TJPlacementListener() {
                        @Override
                        public void onRequestSuccess(TJPlacement tjPlacement) {
                            if (tjPlacement.isContentAvailable()) {
                                // Keeps the placement, which RewardedWrapper.show uses to attach a
                                // video listener before showContent.
                                rewardedAd = new RewardedWrapper(tapjoyName, tjPlacement, priority);
                                markRewardedLoaded(tapjoyName, priority);
                            }
                            else {
                                onRewardedLoadFailed(tapjoyName, "", priority);
                            }
                        }

                        @Override
                        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                            onRewardedLoadFailed(tapjoyName, tjError.message, priority);
                        }

                        @Override
                        public void onContentReady(TJPlacement tjPlacement) {

                        }

                        @Override
                        public void onContentShow(TJPlacement tjPlacement) {
                            // Content show counts as play start and clears rewardGranted. The
                            // reward for Tapjoy is granted by the video listener attached in
                            // RewardedWrapper.show.
                            onRewardedPlayStart(tapjoyName, priority);
                        }

                        @Override
                        public void onContentDismiss(TJPlacement tjPlacement) {
                            onRewardedClosed(tapjoyName, null, priority);
                        }

                        @Override
                        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {

                        }

                        // Tapjoy's own reward request is not used. The reward comes from video
                        // completion instead.
                        @Override
                        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

                        }

                        @Override
                        public void onClick(TJPlacement tjPlacement) {
                            onRewardedClicked(tapjoyName, priority);
                        }
                    });

                    videoPlacement.requestContent();
                }

                @Override
                public void onConnectFailure() {
                    // A failed connect pops the head entry like any other load failure.
                    onRewardedLoadFailed(tapjoyName, "", priority);
                }
            });
        }
    }

    /**
     * Drops any pending tick and schedules the first one 3 seconds later, so calling this method
     * again does not run two polling loops. Each call does register another set of lifecycle
     * callbacks, though.
     */
    public void startPolling() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 3000L);

        // The application context lets every activity's lifecycle be observed. Only an activity
        // whose class equals AdManager.activityClass is acted on.
        Application application = (Application)AdManager.appContext.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // When that activity is created, Chartboost gets its onCreate, and any pending
                // delayed tick is replaced by one that runs at once.
                if (activity.getClass().equals(AdManager.activityClass)) {
                    Chartboost.onCreate(activity);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity.getClass().equals(AdManager.activityClass)) {
                    // Chartboost receives the start, resume, pause and stop events of the tracked
                    // activity only.
                    Chartboost.onStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getClass().equals(AdManager.activityClass)) {
                    Chartboost.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity.getClass().equals(AdManager.activityClass)) {
                    Chartboost.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity.getClass().equals(AdManager.activityClass)) {
                    Chartboost.onStop(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass().equals(AdManager.activityClass)) {
                    // Destroying the tracked activity removes every pending message and Runnable
                    // on the Handler. That includes the next tick and any close callbacks posted
                    // by onInterstitialClosed or onRewardedClosed that have not run yet, so
                    // polling stops until the activity is created again or startPolling runs.
                    handler.removeCallbacksAndMessages(null);
                    Chartboost.onDestroy(activity);
                }
            }
        });
    }

    /* ---------- Chartboost ad. ---------- */
    private void loadChartboostInterstitial(final String adUnitId, final int priority){
        if (interstitialQueue.size() == 0)
            interstitialReady = true;
        else {
            // Chartboost is started on every load with the id and signature read from the flow
            // config.
            Chartboost.startWithAppId(AdManager.currentActivity, getChartboostAppId(), getChartboostSignature());
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            // The delegate is set on the Chartboost class, not on an ad object. The wrapper later
            // stores only the location string.
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didCacheInterstitial(String location) {
                    super.didCacheInterstitial(location);
                    // The location string acts as the ad: readiness and show go through
                    // Chartboost.hasInterstitial and showInterstitial with it.
                    interstitialAd = new InterstitialWrapper(chartboostName, adUnitId, priority);
                    markInterstitialLoaded(chartboostName, priority);
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    // The enum constant's name is recorded as the "err" value.
                    onInterstitialLoadFailed(chartboostName, error.name(), priority);
                }

                @Override
                public void didDisplayInterstitial(String location) {
                    super.didDisplayInterstitial(location);
                    onInterstitialShown(chartboostName, priority);
                }

                @Override
                public void didClickInterstitial(String location) {
                    super.didClickInterstitial(location);
                    onInterstitialClicked(chartboostName, priority);
                }

                @Override
                public void didCloseInterstitial(String location) {
                    super.didCloseInterstitial(location);
                    onInterstitialClosed(chartboostName, null, priority);
                }
            });
            // With auto caching off, only the explicit cache request below produces an ad.
            Chartboost.setAutoCacheAds(false);
            Chartboost.cacheInterstitial(adUnitId);
            markInterstitialLoading(chartboostName, priority);
        }
    }

    private void loadChartboostRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0)
            rewardedReady = true;
        else {
            Chartboost.startWithAppId(AdManager.currentActivity, getChartboostAppId(), getChartboostSignature());
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didCacheRewardedVideo(String location) {
                    super.didCacheRewardedVideo(location);
                    // The wrapper stores the location string, which hasRewardedVideo and
                    // showRewardedVideo later take.
                    rewardedAd = new RewardedWrapper(chartboostName, adUnitId, priority);
                    markRewardedLoaded(chartboostName, priority);
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadRewardedVideo(location, error);
                    onRewardedLoadFailed(chartboostName, error.name(), priority);
                }

                @Override
                public void didDisplayRewardedVideo(String location) {
                    super.didDisplayRewardedVideo(location);
                    onRewardedPlayStart(chartboostName, priority);
                }

                @Override
                public void didClickRewardedVideo(String location) {
                    super.didClickRewardedVideo(location);
                    onRewardedClicked(chartboostName, priority);
                }

                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    super.didCompleteRewardedVideo(location, reward);
                    // The reward amount passed by Chartboost is not used. Any completion sets
                    // rewardGranted.
                    onRewardedCompleted(chartboostName, priority);
                }

                @Override
                public void didCloseRewardedVideo(String location) {
                    super.didCloseRewardedVideo(location);
                    onRewardedClosed(chartboostName,null, priority);
                }
            });
            Chartboost.setAutoCacheAds(false);
            Chartboost.cacheRewardedVideo(adUnitId);
            markRewardedLoading(chartboostName, priority);
        }
    }

    /* ---------- Unity ad. ---------- */
    private void loadUnityInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // Unity is only initialized here and adUnitId is not used, so no wrapper is ever
            // stored for Unity. The one listener passed at init reports finishes for both formats.
            if (!UnityAds.isInitialized()) {
                UnityAds.initialize(AdManager.currentActivity, getUnityGameId(), new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String placementId) {

                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                        // Because one listener serves both formats, it uses
                        // AdManager.showingInterstitial to tell them apart. It reports with
                        // AdManager's best priorities rather than this entry's priority.
                        if (AdManager.showingInterstitial) {
                            onInterstitialClosed(unityName, null, AdManager.bestInterPriority);
                            if (AdManager.interstitialCallback != null) {
                                // Besides the close path of this class, AdManager's own
                                // interstitial callback is called directly with the network name
                                // and priority.
                                AdManager.interstitialCallback.callBack(unityName, AdManager.bestInterPriority);
                            }
                        } else {
                            // Only a COMPLETED finish counts as rewarded. A skipped or errored
                            // finish reports false to the callbacks.
                            boolean rewarded = (finishState == UnityAds.FinishState.COMPLETED);
                            if (rewarded) {
                                onRewardedCompleted(unityName, AdManager.bestVideoPriority);
                            }
                            onRewardedClosed(unityName, null, AdManager.bestVideoPriority);

                            if (AdManager.videoCallback != null) {
                                AdManager.videoCallback.callBack(rewarded, unityName, AdManager.bestVideoPriority);
                            }
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

                    }
                });
            }
            // No load callback follows, so this entry is dropped and the slot freed at once. With
            // no ready wrapper, the next tick moves on to the next queue entry.
            if (interstitialQueue.size()>0)
                interstitialQueue.remove(0);
            interstitialReady = true;
        }

    }

    private void loadUnityRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            // Initializes as the interstitial path does, with an identical listener. Whichever
            // loader runs first installs it, and later calls skip init.
            if (!UnityAds.isInitialized()) {
                UnityAds.initialize(AdManager.currentActivity, getUnityGameId(), new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String placementId) {

                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                        if (AdManager.showingInterstitial) {
                            onInterstitialClosed(unityName, null, AdManager.bestInterPriority);
                            if (AdManager.interstitialCallback != null) {
                                AdManager.interstitialCallback.callBack(unityName, AdManager.bestInterPriority);
                            }
                        } else {
                            boolean rewarded = finishState == UnityAds.FinishState.COMPLETED;
                            if (rewarded) {
                                onRewardedCompleted(unityName, AdManager.bestVideoPriority);
                            }
                            onRewardedClosed(unityName, null, AdManager.bestVideoPriority);

                            if (AdManager.videoCallback != null) {
                                AdManager.videoCallback.callBack(rewarded, unityName, AdManager.bestVideoPriority);
                            }
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

                    }
                });
            }
            // Same immediate pop as the interstitial path, so the rewarded waterfall continues on
            // the next tick.
            if (rewardedQueue.size()>0)
                rewardedQueue.remove(0);
            rewardedReady = true;
        }
    }

    /* ---------- IronSource ad. ---------- */
    private boolean ironInterstitialInit;
    /**
     * Guards that install each IronSource listener only once. Each listener keeps the adUnitId and
     * priority captured on the call that installed it.
     */
    private boolean ironRewardedInit;

    private void loadIronSourceInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            IronSource.setUserId(getUserId());
            // Demand-only init with both ad units is called on every load, from either loader.
            IronSource.initISDemandOnly(AdManager.currentActivity, getIronSourceKey(), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
            if (!ironInterstitialInit) {
                ironInterstitialInit = true;
                IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                    @Override
                    public void onInterstitialAdReady(String placement) {
                        // The wrapper holds the instance id string, and readiness and show ask
                        // IronSource with it.
                        interstitialAd = new InterstitialWrapper(ironSourceName, adUnitId, priority);
                        markInterstitialLoaded(ironSourceName, priority);
                    }

                    @Override
                    public void onInterstitialAdLoadFailed(String placement, com.ironsource.mediationsdk.logger.IronSourceError error) {
                        onInterstitialLoadFailed(ironSourceName, error.getErrorMessage(), priority);
                    }

                    @Override
                    public void onInterstitialAdOpened(String placement) {
                        onInterstitialShown(ironSourceName, priority);
                    }

                    @Override
                    public void onInterstitialAdClosed(String placement) {
                        onInterstitialClosed(ironSourceName, null, priority);
                    }

                    @Override
                    public void onInterstitialAdShowFailed(String placement, com.ironsource.mediationsdk.logger.IronSourceError error) {

                    }

                    @Override
                    public void onInterstitialAdClicked(String placement) {
                        onInterstitialClicked(ironSourceName, priority);
                    }
                });
            }
            markInterstitialLoading(ironSourceName, priority);
            // The load is requested after the slot is marked busy, so the ready or failed callback
            // can free it again.
            IronSource.loadISDemandOnlyInterstitial(adUnitId);
        }
    }

    private void loadIronSourceRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            IronSource.setUserId(getUserId());
            IronSource.initISDemandOnly(AdManager.currentActivity, getIronSourceKey(), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
            if (!ironRewardedInit) {
                ironRewardedInit = true;
                IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoAdLoadSuccess(String placement) {
                        // Stores the instance id string that the rewarded readiness and show calls
                        // take.
                        rewardedAd = new RewardedWrapper(ironSourceName, adUnitId, priority);
                        markRewardedLoaded(ironSourceName, priority);
                    }

                    @Override
                    public void onRewardedVideoAdLoadFailed(String placement, com.ironsource.mediationsdk.logger.IronSourceError error) {
                        onRewardedLoadFailed(ironSourceName, error.getErrorMessage(), priority);
                    }

                    @Override
                    public void onRewardedVideoAdOpened(String placement) {
                        onRewardedPlayStart(ironSourceName, priority);
                    }

                    @Override
                    public void onRewardedVideoAdClosed(String placement) {
                        onRewardedClosed(ironSourceName, null, priority);
                    }

                    @Override
                    public void onRewardedVideoAdShowFailed(String placement, com.ironsource.mediationsdk.logger.IronSourceError error) {

                    }

                    @Override
                    public void onRewardedVideoAdClicked(String placement) {
                        onRewardedClicked(ironSourceName, priority);
                    }

                    @Override
                    public void onRewardedVideoAdRewarded(String placement) {
                        // IronSource's rewarded callback is what grants the reward for this
                        // network.
                        onRewardedCompleted(ironSourceName, priority);
                    }
                });
            }
            markRewardedLoading(ironSourceName, priority);
            IronSource.loadISDemandOnlyRewardedVideo(adUnitId);
        }
    }

    /* ---------- StartApp ad. ---------- */
    private void loadStartAppInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // AdManager.enabled is the shared flag that makes StartApp init run once across both
            // loaders.
            if (!AdManager.enabled) {
                AdManager.enabled = true;
                StartAppSDK.init(AdManager.currentActivity, getStartAppId(), false);
                // Consent is recorded with the current time in milliseconds.
                StartAppSDK.setUserConsent(AdManager.currentActivity, "pas", System.currentTimeMillis(), false);
            }
            markInterstitialLoading(startAppName, priority);
            final StartAppAd startAppAd = new StartAppAd(AdManager.currentActivity);
            startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    // The loaded mark comes before storing the wrapper, and both happen inside the
                    // same callback.
                    markInterstitialLoaded(startAppName, priority);
                    interstitialAd = new InterstitialWrapper(startAppName, startAppAd, priority);
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    // The error text is read from the StartAppAd object that was loaded, not from
                    // the Ad argument of the callback.
                    onInterstitialLoadFailed(startAppName, startAppAd.getErrorMessage(), priority);
                }
            });
        }
    }

    private void loadStartAppRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            if (!AdManager.enabled) {
                AdManager.enabled = true;
                StartAppSDK.init(AdManager.currentActivity, getStartAppId(), false);
                StartAppSDK.setUserConsent(AdManager.currentActivity, "pas", System.currentTimeMillis(), false);
            }
            markRewardedLoading(startAppName, priority);
            final StartAppAd startAppAd = new StartAppAd(AdManager.currentActivity);
            // REWARDED_VIDEO mode. The reward is granted by the video listener that
            // RewardedWrapper.show sets.
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    markRewardedLoaded(startAppName, priority);
                    rewardedAd = new RewardedWrapper(startAppName, startAppAd, priority);
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    onRewardedLoadFailed(startAppName, startAppAd.getErrorMessage(), priority);
                }
            });
        }
    }

    /* ---------- Vungle ad. ---------- */
    private void loadVungleInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // When Vungle is not initialized, this tick only starts init and drops the entry
            // without loading. A Vungle entry reached after init has completed, for example in a
            // rebuilt queue, takes the else branch and loads.
            if (!Vungle.isInitialized()) {
                Vungle.init(getVungleAppId(), AdManager.appContext.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        AdManager.trackEvent("vungle_init_succ");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("err", throwable.getLocalizedMessage());
                        AdManager.trackEvent("vungle_init_fail");
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("id", placementId);
                        AdManager.trackEvent("vungle_init_onautocacheadavailable");
                    }
                });
                if (interstitialQueue.size()>0)
                    interstitialQueue.remove(0);
                interstitialReady = true;
            }
            else {
                markInterstitialLoading(vungleName, priority);
                // The placement id is the ad unit id from the queue entry.
                Vungle.loadAd(adUnitId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String placementId) {
                        markInterstitialLoaded(vungleName, priority);
                        // The wrapper stores the placement id string, which Vungle.canPlayAd and
                        // playAd take.
                        interstitialAd = new InterstitialWrapper(vungleName, adUnitId, priority);
                    }

                    @Override
                    public void onError(String placementId, Throwable throwable) {
                        // The failure text gets the prefix "err:" before the throwable's localized
                        // message.
                        onInterstitialLoadFailed(vungleName, "err:" + throwable.getLocalizedMessage(), priority);
                    }
                });
            }
        }
    }

    private void loadVungleRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            // Same init-only tick as the interstitial path. A later pass through the queue loads
            // once Vungle reports itself initialized.
            if (!Vungle.isInitialized()) {
                Vungle.init(getVungleAppId(), AdManager.appContext.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        AdManager.trackEvent("vungle_init_succ");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("err", throwable.getLocalizedMessage());
                        AdManager.trackEvent("vungle_init_fail");
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("id", placementId);
                        AdManager.trackEvent("vungle_init_onautocacheadavailable");
                    }
                });
                if (rewardedQueue.size()>0)
                    rewardedQueue.remove(0);
                rewardedReady = true;
            }
            else {
                markRewardedLoading(vungleName, priority);
                Vungle.loadAd(adUnitId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String placementId) {
                        markRewardedLoaded(vungleName, priority);
                        // The wrapper keeps the placement id for canPlayAd and playAd at show
                        // time.
                        rewardedAd = new RewardedWrapper(vungleName, adUnitId, priority);
                    }

                    @Override
                    public void onError(String placementId, Throwable throwable) {
                        onRewardedLoadFailed(vungleName, "err:" + throwable.getLocalizedMessage(), priority);
                    }
                });
            }
        }
    }

    /* ---------- AdColony ad. ---------- */
    private void loadAdColonyInterstitial(final String zoneId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // The options carry the id from getUserId and enable test mode.
            com.adcolony.sdk.AdColonyAppOptions adColonyAppOptions = new com.adcolony.sdk.AdColonyAppOptions()
                    .setUserID(getUserId())
                    .setTestModeEnabled(true);
            // configure reports whether setup succeeded. The result is only tracked, and the
            // request below is made either way.
            boolean isInit = com.adcolony.sdk.AdColony.configure(AdManager.currentActivity, adColonyAppOptions, getAdColonyAppId(), zoneId);
            if (isInit) {
                AdManager.trackEvent("adcolony_init_succ");
            }
            else {
                AdManager.trackEvent("adcolony_init_fail");
            }

            markInterstitialLoading(adColonyName, priority);
            com.adcolony.sdk.AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial adColonyAd) {
                    markInterstitialLoaded(adColonyName, priority);
                    // Keeps the filled AdColonyInterstitial, whose isExpired and show calls drive
                    // readiness and display.
                    interstitialAd = new InterstitialWrapper(adColonyName, adColonyAd, priority);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone adColonyZone) {
                    super.onRequestNotFilled(adColonyZone);
                    // The fixed text "not fill" is recorded as "err" when the zone returns no ad.
                    onInterstitialLoadFailed(adColonyName, "not fill", priority);
                }

                @Override
                public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                    super.onClicked(ad);
                    onInterstitialClicked(adColonyName, priority);
                }

                @Override
                public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                    super.onClosed(ad);
                    onInterstitialClosed(adColonyName, null, priority);
                }
            });
        }
    }

    private void loadAdColonyRewarded(final String zoneId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            com.adcolony.sdk.AdColonyAppOptions adColonyAppOptions = new com.adcolony.sdk.AdColonyAppOptions()
                    .setUserID(getUserId())
                    .setTestModeEnabled(true);
            boolean isInit = com.adcolony.sdk.AdColony.configure(AdManager.currentActivity, adColonyAppOptions, getAdColonyAppId(), zoneId);
            if (isInit) {
                AdManager.trackEvent("adcolony_init_succ");
            }
            else {
                AdManager.trackEvent("adcolony_init_fail");
            }

            // The reward listener is global and set again on every rewarded load. It is the only
            // AdColony path that calls onRewardedCompleted.
            com.adcolony.sdk.AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward adColonyReward) {
                    onRewardedCompleted(adColonyName, priority);
                }
            }); // Set reward listener
            markRewardedLoading(adColonyName, priority);
            // The rewarded path also uses requestInterstitial on the zone, so both wrappers hold
            // an AdColonyInterstitial for this network.
            com.adcolony.sdk.AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                    markRewardedLoaded(adColonyName, priority);
                    rewardedAd = new RewardedWrapper(adColonyName, ad, priority);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    onRewardedLoadFailed(adColonyName, "not fill", priority);
                }

                @Override
                public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                    super.onClicked(ad);
                    onRewardedClicked(adColonyName, priority);
                }

                @Override
                public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                    super.onClosed(ad);
                    onRewardedClosed(adColonyName, null, priority);
                }
            });
        }
    }

    /* ---------- Fyber ad. ---------- */
    private boolean fyberInterstitialListenerSet;
    /**
     * Install-once guards like the IronSource ones. Each Fyber listener keeps the priority
     * captured when it was installed.
     */
    private boolean fyberRewardedListenerSet;

    private void loadFyberInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // FairBid is started on every load, and the user id is set from getUserId.
            com.fyber.FairBid.start(getFyberAppId(), AdManager.currentActivity);
            UserInfo.setUserId(getUserId());
            if (!fyberInterstitialListenerSet) {
                fyberInterstitialListenerSet = true;
                Interstitial.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onShow(String placementId, ImpressionData impressionData) {
                        onInterstitialShown(fyberName, priority);
                    }

                    @Override
                    public void onClick(String placementId) {
                        onInterstitialClicked(fyberName, priority);
                    }

                    @Override
                    public void onHide(String placementId) {
                        onInterstitialClosed(fyberName, null, priority);
                    }

                    @Override
                    public void onShowFailure(String placementId, ImpressionData impressionData) {

                    }

                    @Override
                    public void onAvailable(String placementId) {
                        // Stores the placementId the callback reports, not the adUnitId argument,
                        // and Interstitial.isAvailable and show take it later.
                        interstitialAd = new InterstitialWrapper(fyberName, placementId, priority);
                        markInterstitialLoaded(fyberName, priority);
                    }

                    @Override
                    public void onUnavailable(String placementId) {
                        onInterstitialLoadFailed(fyberName, "", priority);
                    }

                    @Override
                    public void onRequestStart(String placementId) {

                    }
                });
            }
            markInterstitialLoading(fyberName, priority);
            // The request is made after the busy mark, so onAvailable or onUnavailable frees the
            // slot again.
            Interstitial.request(adUnitId);
        }
    }

    private void loadFyberRewarded(final String adUnitId, final int priority) {
        if (rewardedQueue.size() == 0) {
            rewardedReady = true;
        }
        else {
            com.fyber.FairBid.start(getFyberAppId(), AdManager.currentActivity);
            UserInfo.setUserId(getUserId());
            if (!fyberRewardedListenerSet) {
                fyberRewardedListenerSet = true;
                Rewarded.setRewardedListener(new RewardedListener() {
                    @Override
                    public void onShow(String placementId, ImpressionData impressionData) {
                        onRewardedPlayStart(fyberName, priority);
                    }

                    @Override
                    public void onClick(String placementId) {
                        onRewardedClicked(fyberName, priority);
                    }

                    @Override
                    public void onHide(String placementId) {
                        onRewardedClosed(fyberName, null, priority);
                    }

                    @Override
                    public void onShowFailure(String placementId, ImpressionData impressionData) {

                    }

                    @Override
                    public void onAvailable(String placementId) {
                        // The wrapper keeps the reported placement id for Rewarded.isAvailable and
                        // show.
                        rewardedAd = new RewardedWrapper(fyberName, placementId, priority);
                        markRewardedLoaded(fyberName, priority);
                    }

                    @Override
                    public void onUnavailable(String placementId) {
                        onRewardedLoadFailed(fyberName, "", priority);
                    }

                    @Override
                    public void onCompletion(String placementId, boolean userRewarded) {
                        onRewardedCompleted(fyberName, priority);
                    }

                    @Override
                    public void onRequestStart(String placementId) {

                    }
                });
            }
            markRewardedLoading(fyberName, priority);
            Rewarded.request(adUnitId);
        }
    }

    /* ---------- Amazon ad. ---------- */
    private void loadAmazonInterstitial(final String adUnitId, final int priority) {
        if (interstitialQueue.size() == 0) {
            interstitialReady = true;
        }
        else {
            // The app key from the flow config is set before the ad object is created.
            AdRegistration.setAppKey(getAmazonKey());

            final com.amazon.device.ads.InterstitialAd amazonAd = new com.amazon.device.ads.InterstitialAd(AdManager.currentActivity);
            amazonAd.setListener(new com.amazon.device.ads.AdListener() {
                @Override
                public void onAdLoaded(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdProperties response) {
                    // Stores the Amazon InterstitialAd, whose isReady and showAd are used at show
                    // time.
                    interstitialAd = new InterstitialWrapper(amazonName, amazonAd, priority);
                    markInterstitialLoaded(amazonName, priority);
                }

                @Override
                public void onAdFailedToLoad(com.amazon.device.ads.Ad adInfo, com.amazon.device.ads.AdError adError) {
                    onInterstitialLoadFailed(amazonName, adError.getMessage(), priority);
                }

                @Override
                public void onAdExpanded(com.amazon.device.ads.Ad adInfo) {

                }

                @Override
                public void onAdCollapsed(com.amazon.device.ads.Ad adInfo) {

                }

                @Override
                public void onAdDismissed(com.amazon.device.ads.Ad adInfo) {
                    // Amazon close has no direct reload. The next ad comes from polling once
                    // isReady turns false.
                    onInterstitialClosed(amazonName, null, priority);
                }
            });
            markInterstitialLoading(amazonName, priority);
            amazonAd.loadAd();
        }
    }

    /**
     *
     * Normal ad polling, plus rewarded video polling.
     *
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Each tick refills empty queues, possibly starts one interstitial load and one rewarded
        // load, and then schedules itself again. Because the Handler runs on the main looper,
        // loaders started here and the close Runnables posted by the close helpers run on the main
        // thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Parsing comes first, so a queue emptied by a success or by all networks failing is
            // rebuilt before dispatch. The waterfall then restarts from the first configured
            // entry.
            parseInterstitialQueue();
            parseRewardedQueue();

            // A load starts only when all four conditions hold: an activity exists to load with,
            // no load is in flight, an entry is waiting, and no ad is already ready. Example:
            // after a show blanks the wrapper's network, isInterstitialReady(false) turns false
            // and this tick loads the head entry.
            if (AdManager.currentActivity != null && interstitialReady && interstitialQueue.size() > 0 && !isInterstitialReady(false)) {
                String network = interstitialQueue.get(0).network;
                String adId = interstitialQueue.get(0).adId;
                int priority = interstitialQueue.get(0).priority;

                // A "type" that matches no branch starts no load and pops nothing. The entry stays
                // at the head, and later ticks reach it again.
                if (network.equals(admName)) {
                    loadAdmInterstitial(adId, priority);
                }
                else if (network.equals(facebookName)) {
                    loadFacebookInterstitial(adId, priority);
                }
                else if (network.equals(appLovinName)) {
                    loadAppLovinInterstitial(adId, priority);
                }
                else if (network.equals(tapjoyName)) {
                    loadTapjoyInterstitial(adId, priority);
                }
                else if (network.equals(chartboostName)) {
                    loadChartboostInterstitial(adId, priority);
                }
                else if (network.equals(unityName)) {
                    loadUnityInterstitial(adId, priority);
                }
                else if (network.equals(ironSourceName)) {
                    loadIronSourceInterstitial(adId, priority);
                }
                else if (network.equals(startAppName)) {
                    loadStartAppInterstitial(adId, priority);
                }
                else if (network.equals(vungleName)) {
                    loadVungleInterstitial(adId, priority);
                }
                else if (network.equals(adColonyName)) {
                    loadAdColonyInterstitial(adId, priority);
                }
                else if (network.equals(fyberName)) {
                    loadFyberInterstitial(adId, priority);
                }
                else if (network.equals(amazonName)) {
                    loadAmazonInterstitial(adId, priority);
                }
            }

            // The same four conditions gate the rewarded slot, and they are checked separately
            // from the interstitial slot.
            if (AdManager.currentActivity != null && rewardedReady && rewardedQueue.size() > 0 && !isRewardedReady(false)) {
                String network = rewardedQueue.get(0).network;
                String adId = rewardedQueue.get(0).adId;
                int priority = rewardedQueue.get(0).priority;

                // Rewarded dispatch has no Amazon branch, so an "amazon" entry in the "video" list
                // is handled like an unmatched type.
                if (network.equals(admName)) {
                    loadAdmRewarded(adId, priority);
                }
                else if (network.equals(facebookName)) {
                    loadFacebookRewarded(adId, priority);
                }
                else if (network.equals(appLovinName)) {
                    loadAppLovinRewarded(adId, priority);
                }
                else if (network.equals(tapjoyName)) {
                    loadTapjoyRewarded(adId, priority);
                }
                else if (network.equals(chartboostName)) {
                    loadChartboostRewarded(adId, priority);
                }
                else if (network.equals(unityName)) {
                    loadUnityRewarded(adId, priority);
                }
                else if (network.equals(ironSourceName)) {
                    loadIronSourceRewarded(adId, priority);
                }
                else if (network.equals(startAppName)) {
                    loadStartAppRewarded(adId, priority);
                }
                else if (network.equals(vungleName)) {
                    loadVungleRewarded(adId, priority);
                }
                else if (network.equals(adColonyName)) {
                    loadAdColonyRewarded(adId, priority);
                }
                else if (network.equals(fyberName)) {
                    loadFyberRewarded(adId, priority);
                }
            }

            // intervalSecond is read from configJson again on every tick. A missing key or a
            // config that cannot be parsed falls back to 3. Example: {"intervalSecond":5}
            // schedules the next tick 5000 ms later.
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                intervalSecond = jsonObject.getInt("intervalSecond");
            }
            catch (Throwable e) {
                intervalSecond = 3;
            }
            // Scheduling last leaves one pending tick after each run. The lifecycle hooks remove
            // pending ticks before they post their own.
            sendEmptyMessageDelayed(1, intervalSecond * 1000);
        }
    };

    /* ---------- Event tracking. ---------- */
    private void markInterstitialLoading(String network, int priority){
        // Each event is recorded at three levels: overall, per network, and per network and
        // priority. Example: network "fb" with priority 2 records ad_int_load, ad_int_fb_load and
        // ad_int_fb_2_load.
        AdManager.trackEvent("ad_int_load");
        AdManager.trackEvent("ad_int_" + network + "_load");
        AdManager.trackEvent("ad_int_" + network + "_" + priority + "_load");

        // Blocks new interstitial loads until markInterstitialLoaded or onInterstitialLoadFailed
        // sets the flag true again.
        interstitialReady = false;
    }

    private void markInterstitialLoaded(String network, int priority){
        // Clearing instead of popping means the next waterfall, started once this ad is used,
        // begins again from the first configured entry.
        interstitialQueue.clear();
        interstitialReady = true;

        AdManager.trackEvent("ad_int_loaded");
        AdManager.trackEvent("ad_int_" + network + "_loaded");
        AdManager.trackEvent("ad_int_" + network + "_" + priority + "_loaded");
    }

    private void onInterstitialLoadFailed(String network, Object adError, int priority) {
        // Drops the entry that just failed so that the next tick tries the one after it. The size
        // check covers a queue that was already cleared, for example when a direct Facebook reload
        // fails.
        if (interstitialQueue.size()>0)
            interstitialQueue.remove(0);
        interstitialReady = true;

        Map<String, Object> data = new HashMap<String, Object>();
        // adError can be a String or null depending on the network, and it is stored as given
        // under "err".
        data.put("err", adError);
        AdManager.trackEventData("ad_int_load_fail", data);
        AdManager.trackEventData("ad_int_" + network + "_load_fail", data);
        AdManager.trackEventData("ad_int_" + network + "_" + priority + "_load_fail", data);
    }

    private void onInterstitialClicked(String network, int priority) {
        AdManager.trackEvent("ad_int_click");
        AdManager.trackEvent("ad_int_" + network + "_click");
        AdManager.trackEvent("ad_int_" + network + "_" + priority + "_click");
    }

    private void onInterstitialClosed(final String network, final String directId, final int priority) {
        AdManager.trackEvent("ad_int_close");
        AdManager.trackEvent("ad_int_" + network + "_close");
        AdManager.trackEvent("ad_int_" + network + "_" + priority + "_close");

        // The listener call and any reload are posted to the Handler, so they run on the main
        // looper after the current SDK callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the callback passed to the latest showInterstitial is notified, and nothing
                // is called when none has been set.
                if (interstitialListener != null) {
                    interstitialListener.callBack(network, priority);
                }

                // When the interstitial ad closed, automatically to load another one.
                if (!TextUtils.isEmpty(directId) && network.equals(facebookName)) {
                    // directId is non-empty only on the Facebook listeners' close paths. Every
                    // other network relies on polling for its next ad.
                    loadFacebookInterstitialDirect(directId, priority);
                }
            }
        });
    }

    private void onInterstitialShown(String network, int priority){
        // Called from each network's impression or display callback, separately from the
        // platform_int_ show event that the wrapper records.
        AdManager.trackEvent("ad_int_show");
        AdManager.trackEvent("ad_int_" + network + "_show");
        AdManager.trackEvent("ad_int_" + network + "_" + priority + "_show");
    }

    private void markRewardedLoading(String network, int priority){
        AdManager.trackEvent("ad_video_load");
        AdManager.trackEvent("ad_video_" + network + "_load");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_load");

        // Blocks new rewarded loads until markRewardedLoaded or onRewardedLoadFailed sets the flag
        // true again.
        rewardedReady = false;
    }

    private void markRewardedLoaded(String network, int priority){
        // As with interstitials, clearing restarts the rewarded waterfall from the top once the
        // stored ad has been used.
        rewardedQueue.clear();
        rewardedReady = true;

        AdManager.trackEvent("ad_video_loaded");
        AdManager.trackEvent("ad_video_" + network + "_loaded");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_loaded");
    }

    private void onRewardedLoadFailed(String network, Object adError, int priority) {
        // Drops the failed head so the next tick tries the next network. The guard covers an
        // already cleared queue.
        if (rewardedQueue.size()>0)
            rewardedQueue.remove(0);
        rewardedReady = true;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("err", adError);
        // The same three event levels as the interstitial failure path are recorded, here with the
        // overall event last.
        AdManager.trackEventData("ad_video_" + network + "_load_fail", data);
        AdManager.trackEventData("ad_video_" + network + "_" + priority + "_load_fail", data);
        AdManager.trackEventData("ad_video_load_fail", data);
    }

    private void onRewardedClicked(String network, int priority) {
        AdManager.trackEvent("ad_video_click");
        AdManager.trackEvent("ad_video_" + network + "_click");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_click");
    }

    private void onRewardedCompleted(String network, int priority) {
        AdManager.trackEvent("ad_video_rewarded");
        // Also records an event suffixed with AdManager.placement. Example: placement "shop" gives
        // ad_video_rewarded_shop.
        AdManager.trackEvent("ad_video_rewarded_" + AdManager.placement);
        AdManager.trackEvent("ad_video_" + network + "_rewarded");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_rewarded");

        // Read by the posted close Runnable, so a reward reported before close reaches the
        // caller's callback as true.
        rewardGranted = true;
    }

    private void onRewardedClosed(final String network, final String directId, final int priority) {
        AdManager.trackEvent("ad_video_close");
        AdManager.trackEvent("ad_video_" + network + "_close");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_close");

        // The close is posted rather than run directly, so the callback runs on the main looper
        // and reads rewardGranted at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener != null) {
                    // Only the callback from the latest showRewarded is notified, with the reward
                    // flag, the network and the priority.
                    rewardedListener.callBack(rewardGranted, network, priority);
                }

                // When the rewarded ad closed, automatically to load another one.
                if (!TextUtils.isEmpty(directId) && network.equals(facebookName)) {
                    // Only Facebook closes pass a directId, so only they restart a load of the
                    // same placement here.
                    loadFacebookRewardedDirect(directId, priority);
                }
            }
        });
    }

    private void onRewardedPlayStart(String network, int priority) {
        // Cleared at every play start, so only a completion reported during this play leaves the
        // flag true at close.
        rewardGranted = false;

        AdManager.trackEvent("ad_video_play_start");
        AdManager.trackEvent("ad_video_" + network + "_play_start");
        AdManager.trackEvent("ad_video_" + network + "_" + priority + "_play_start");
    }

    /* ---------- settings ---------- */
    private String getUserId() {
        // Uses the "tapuserid" preferences of the current activity, which must be non-null. The
        // first call stores a random UUID and later calls return that same value.
        SharedPreferences sp = AdManager.currentActivity.getSharedPreferences("tapuserid", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(sp.getString("userid", ""))) {
            sp.edit().putString("userid", UUID.randomUUID().toString()).apply();
        }
        // Read back after the write, so the returned value is the stored one.
        return sp.getString("userid", "");
    }

    private String getAppLovinKey(){
        // Reads "applovinKey" from AdManager's flow JSON. An empty flow, unparsable JSON or a
        // missing key yields an empty string, and parse errors are printed.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("applovinKey");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getTapjoyKey(){
        // Same pattern as getAppLovinKey, reading the "tapjoyKey" field.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("tapjoyKey");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    public String getChartboostAppId(){
        // Same pattern, reading the "charboostAppId" field exactly as spelled.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("charboostAppId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    public String getChartboostSignature(){
        // Same pattern, reading the "charboostAppSignature" field exactly as spelled.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("charboostAppSignature");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getUnityGameId(){
        // Same pattern, reading "unityGameId". Unity init receives an empty string when the field
        // is missing.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("unityGameId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getIronSourceKey(){
        // Same pattern, reading "ironsourceKey" for the demand-only init calls.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("ironsourceKey");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getStartAppId(){
        // Same pattern, reading "startAppId", which is used only on the first StartApp init.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("startAppId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getVungleAppId(){
        // Same pattern, reading "vungleAppId" for Vungle.init.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("vungleAppId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getAdColonyAppId(){
        // Same pattern, reading "adColonyAppId", which is passed to configure on every AdColony
        // load.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("adColonyAppId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getFyberAppId(){
        // Same pattern, reading "fyberAppId" for FairBid.start.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("fyberAppId");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    private String getAmazonKey(){
        // Same pattern, reading "amazonKey" for AdRegistration.setAppKey.
        String flowConfig = AdManager.getFlowJson();
        if (!TextUtils.isEmpty(flowConfig)) {
            try {
                flowConfig = new JSONObject(flowConfig).getString("amazonKey");
            } catch (Throwable e) {
                e.printStackTrace();
                flowConfig = "";
            }
        } else {
            flowConfig = "";
        }

        return flowConfig;
    }

    /* ---------- Classes. ---------- */

    public class InterstitialWrapper {
        /**
         * Compared with the manager's network names to pick the readiness and show code. show sets
         * it to "", so afterwards isReady matches no branch and returns false.
         */
        public String network;
        /**
         * The type depends on the network. It is an SDK ad object for adm, fb, start, adcolony and
         * amazon, a TJPlacement for tap, an AppLovinAd for app, and a location or placement string
         * for chart, iron, vungle and fyber.
         */
        public Object ad;
        /**
         * The priority of the queue entry that produced this ad. Listeners attached at show time
         * use it in their event names.
         */
        public int priority;

        public InterstitialWrapper(String network, Object ad, int priority) {
            this.network = network;
            this.ad = ad;
            this.priority = priority;
        }

        /**
         * Returns false for a null ad, or for an unrecognised or cleared network after show.
         */
        public boolean isReady(boolean track) {
            boolean bReady = false;
            // A null ad gives false before any network check and records no readiness event.
            if (ad == null) {
                bReady = false;
            }
            else if (network.equals(admName)) {
                bReady = ((InterstitialAd)ad).isLoaded();
                trackShowReady(track, bReady, admName);
            }
            else if (network.equals(facebookName)) {
                bReady = ((com.facebook.ads.InterstitialAd) ad).isAdLoaded() && !((com.facebook.ads.InterstitialAd) ad).isAdInvalidated();
                trackShowReady(track, bReady, facebookName);
            }
            else if (network.equals(appLovinName)) {
                // For AppLovin the manager's appLovinReady flag decides, because a raw AppLovinAd
                // is stored here.
                bReady = appLovinReady;
                trackShowReady(track, bReady, appLovinName);
            }
            else if (network.equals(tapjoyName)) {
                // Tapjoy needs content both available and ready before it counts as ready.
                bReady = ((TJPlacement) ad).isContentAvailable() && ((TJPlacement) ad).isContentReady();
                trackShowReady(track, bReady, tapjoyName);
            }
            else if (network.equals(chartboostName)) {
                // Chartboost readiness is checked by location string on the global Chartboost
                // class.
                bReady = Chartboost.hasInterstitial((String) ad);
                trackShowReady(track, bReady, chartboostName);
            }
            else if (network.equals(ironSourceName)) {
                bReady = IronSource.isISDemandOnlyInterstitialReady((String) ad);
                trackShowReady(track, bReady, ironSourceName);
            }
            else if (network.equals(startAppName)) {
                bReady = ((StartAppAd) ad).isReady();
                trackShowReady(track, bReady, startAppName);
            }
            else if (network.equals(vungleName)) {
                bReady = Vungle.canPlayAd((String)ad);
                trackShowReady(track, bReady, vungleName);
            }
            else if (network.equals(adColonyName)) {
                // AdColony readiness only requires that the stored ad has not expired.
                bReady = !((com.adcolony.sdk.AdColonyInterstitial) ad).isExpired();
                trackShowReady(track, bReady, adColonyName);
            }
            else if (network.equals(fyberName)) {
                bReady = Interstitial.isAvailable((String) ad);
                trackShowReady(track, bReady, fyberName);
            }
            else if (network.equals(amazonName)) {
                bReady = ((com.amazon.device.ads.InterstitialAd) ad).isReady();
                trackShowReady(track, bReady, amazonName);
            }
            // Unity, and any network name not listed, falls through every branch and leaves the
            // result false.
            return bReady;
        }

        private void trackShowReady(boolean track, boolean bReady, String name) {
            // Events are recorded only when track is true. The Handler's polling checks pass
            // false.
            if (track) {
                if (bReady) {
                    AdManager.trackEvent("platform_int_" + name + "_is_ready");
                }
                else {
                    AdManager.trackEvent("platform_int_" + name + "_is_not_ready");
                }
            }
        }

        public void show() {
            // Each branch checks readiness again and skips the SDK show call when the ad is not
            // ready. Either way, network is blanked at the end, so a skipped show also leaves the
            // wrapper not ready.
            if (network.equals(admName)) {
                if (((InterstitialAd)ad).isLoaded()) {
                    ((InterstitialAd) ad).show();
                    trackShow(admName);
                }
            }
            else if (network.equals(facebookName)) {
                if (((com.facebook.ads.InterstitialAd)ad).isAdLoaded() && !((com.facebook.ads.InterstitialAd)ad).isAdInvalidated()) {
                    ((com.facebook.ads.InterstitialAd)ad).show();
                    trackShow(facebookName);
                }
            }
            else if (network.equals(appLovinName)) {
                // AppLovin builds a new dialog at every show and attaches click and display
                // listeners there, since the load path only received the ad.
                AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(getAppLovinKey(), new AppLovinSdkSettings(AdManager.currentActivity), AdManager.currentActivity);
                AppLovinInterstitialAdDialog interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, AdManager.currentActivity);

                interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        onInterstitialClicked(appLovinName, priority);
                    }
                });

                interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        onInterstitialShown(appLovinName, priority);
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        onInterstitialClosed(appLovinName, null, priority);
                    }
                });

                // showAndRender is called without the readiness check that the other branches
                // make, and the show is tracked right after it.
                interstitialDialog.showAndRender((AppLovinAd) ad);
                trackShow(appLovinName);
            }
            else if (network.equals(tapjoyName)) {
                if (((TJPlacement) ad).isContentAvailable() && ((TJPlacement) ad).isContentReady()){
                    ((TJPlacement) ad).showContent();
                    trackShow(tapjoyName);
                }
            }
            else if (network.equals(chartboostName)) {
                if (Chartboost.hasInterstitial((String) ad)) {
                    Chartboost.showInterstitial((String) ad);
                    trackShow(chartboostName);
                }
            }
            else if (network.equals(ironSourceName)) {
                if (IronSource.isISDemandOnlyInterstitialReady((String) ad)) {
                    IronSource.showISDemandOnlyInterstitial((String) ad);
                    trackShow(ironSourceName);
                }
            }
            else if (network.equals(startAppName)) {
                if (((StartAppAd) ad).isReady()) {
                    // For StartApp, the platform show event is recorded before showAd is called,
                    // and the close and display events come from the listener passed to it.
                    trackShow(startAppName);
                    ((StartAppAd)ad).showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                            onInterstitialClosed(startAppName, null ,priority);
                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                            onInterstitialShown(startAppName, priority);
                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                            onInterstitialClicked(startAppName, priority);
                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }
                    });
                }
            }
            else if (network.equals(vungleName)) {
                if (Vungle.canPlayAd((String)ad)) {
                    // As with StartApp, the platform show event is recorded before playAd is
                    // called.
                    trackShow(vungleName);
                    Vungle.playAd((String) ad, null, new PlayAdCallback() {
                        @Override
                        public void onAdStart(String placementId) {
                            onInterstitialShown(vungleName, priority);
                        }

                        @Override
                        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                            // Vungle reports a click and the close together at ad end, and the
                            // click is recorded first.
                            if (isCTAClicked) {
                                onInterstitialClicked(vungleName, priority);
                            }
                            onInterstitialClosed(vungleName, null, priority);
                        }

                        @Override
                        public void onError(String placementId, Throwable throwable) {

                        }
                    });
                }
            }
            else if (network.equals(adColonyName)) {
                if (!((com.adcolony.sdk.AdColonyInterstitial) ad).isExpired()) {
                    ((com.adcolony.sdk.AdColonyInterstitial) ad).show();
                    trackShow(adColonyName);
                }
            }
            else if (network.equals(fyberName)) {
                if (Interstitial.isAvailable((String)ad)) {
                    Interstitial.show((String)ad, AdManager.currentActivity);
                    trackShow(fyberName);
                }
            }
            else if (network.equals(amazonName)) {
                if (((com.amazon.device.ads.InterstitialAd)ad).isReady()) {
                    ((com.amazon.device.ads.InterstitialAd)ad).showAd();
                    trackShow(amazonName);
                }
            }
            // Blanking network marks this wrapper as used. The ad reference is kept, so it is the
            // failed branch lookup, not the null check, that makes isReady return false.
            network = "";
        }

        private void trackShow(String network) {
            // Records platform_int_<network>_show, separate from the ad_int_ show events that
            // network callbacks record.
            AdManager.trackEvent("platform_int_"+network+"_show");
        }
    }

    public class RewardedWrapper {
        /**
         * Matched like the interstitial wrapper's network. The blanking at the end of show is what
         * makes polling load again.
         */
        public String network;
        /**
         * Holds a RewardedVideoAd for adm, a Facebook RewardedVideoAd for fb, an
         * AppLovinIncentivizedInterstitial for app, a TJPlacement for tap, a StartAppAd for start,
         * or an AdColonyInterstitial for adcolony. For chart, vungle, iron and fyber it holds a
         * location or placement string.
         */
        public Object ad;
        /**
         * The source entry's priority, used by the listeners attached in show.
         */
        public int priority;

        public RewardedWrapper(String network, Object ad, int priority) {
            this.network = network;
            this.ad = ad;
            this.priority = priority;
        }

        /**
         * There is no Unity or Amazon branch, so those names and a blanked network return false.
         */
        public boolean isReady(boolean track) {
            boolean bReady = false;
            if (ad == null) {
                bReady = false;
            }
            else if (network.equals(admName)) {
                bReady = ((RewardedVideoAd)ad).isLoaded();
                trackShowReady(track, bReady, admName);
            }
            else if (network.equals(facebookName)) {
                bReady = ((com.facebook.ads.RewardedVideoAd) ad).isAdLoaded() && !((com.facebook.ads.RewardedVideoAd) ad).isAdInvalidated();
                trackShowReady(track, bReady, facebookName);
            }
            else if (network.equals(appLovinName)) {
                // AppLovin rewarded readiness asks the incentivized object directly, unlike the
                // interstitial flag.
                bReady = ((AppLovinIncentivizedInterstitial)ad).isAdReadyToDisplay();
                trackShowReady(track, bReady, appLovinName);
            }
            else if (network.equals(tapjoyName)) {
                bReady = ((TJPlacement) ad).isContentAvailable() && ((TJPlacement) ad).isContentReady();
                trackShowReady(track, bReady, tapjoyName);
            }
            else if (network.equals(chartboostName)) {
                // Chartboost rewarded readiness is checked by location on the global class.
                bReady = Chartboost.hasRewardedVideo((String) ad);
                trackShowReady(track, bReady, chartboostName);
            }
            else if (network.equals(startAppName)) {
                bReady = ((StartAppAd) ad).isReady();
                trackShowReady(track, bReady, startAppName);
            }
            else if (network.equals(vungleName)) {
                bReady = Vungle.canPlayAd((String)ad);
                trackShowReady(track, bReady, vungleName);
            }
            else if (network.equals(ironSourceName)) {
                bReady = IronSource.isISDemandOnlyRewardedVideoAvailable((String)ad);
                trackShowReady(track, bReady, ironSourceName);
            }
            else if (network.equals(adColonyName)) {
                bReady = !((com.adcolony.sdk.AdColonyInterstitial) ad).isExpired();
                trackShowReady(track, bReady, adColonyName);
            }
            else if (network.equals(fyberName)) {
                bReady = Rewarded.isAvailable((String) ad);
                trackShowReady(track, bReady, fyberName);
            }
            return bReady;
        }

        private void trackShowReady(boolean track, boolean bReady, String network) {
            // Records platform_video_ readiness events only when the caller asks for tracking.
            if (track) {
                if (bReady) {
                    AdManager.trackEvent("platform_video_" + network + "_is_ready");
                }
                else {
                    AdManager.trackEvent("platform_video_" + network + "_is_not_ready");
                }
            }
        }

        /**
         * Unlike the interstitial show, a null ad returns early and leaves network unchanged, so
         * no blanking happens.
         */
        public void show() {
            if (ad == null) {
                return;
            }
            else if (network.equals(admName)) {
                if (((RewardedVideoAd)ad).isLoaded()) {
                    ((RewardedVideoAd)ad).show();
                    trackShow(admName);
                }
            } else if (network.equals(facebookName)) {
                if (((com.facebook.ads.RewardedVideoAd)ad).isAdLoaded() && !((com.facebook.ads.RewardedVideoAd)ad).isAdInvalidated()) {
                    ((com.facebook.ads.RewardedVideoAd)ad).show();
                    trackShow(facebookName);
                }
            }
            else if (network.equals(appLovinName)) {
                if (((AppLovinIncentivizedInterstitial)ad).isAdReadyToDisplay()) {
                    // The platform show event is recorded before the SDK show call for AppLovin.
                    trackShow(appLovinName);
                    ((AppLovinIncentivizedInterstitial)ad).show(AdManager.currentActivity, null, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            // AppLovin playback start clears rewardGranted for this play.
                            onRewardedPlayStart(appLovinName, priority);
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                            // Playback end is what calls onRewardedCompleted for AppLovin.
                            // percentViewed and fullyWatched are not read.
                            onRewardedCompleted(appLovinName, priority);
                        }
                    }, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            // The close is reported when the AppLovin display is hidden, after the
                            // playback callbacks above.
                            onRewardedClosed(appLovinName, null, priority);
                        }
                    });
                }
            }
            else if (network.equals(tapjoyName)) {
                if (((TJPlacement) ad).isContentAvailable() && ((TJPlacement) ad).isContentReady()) {
                    ((TJPlacement) ad).setVideoListener(new TJPlacementVideoListener() {
                        @Override
                        public void onVideoStart(TJPlacement tjPlacement) {

                        }

                        @Override
                        public void onVideoError(TJPlacement tjPlacement, String message) {

                        }

                        @Override
                        public void onVideoComplete(TJPlacement tjPlacement) {
                            onRewardedCompleted(tapjoyName, priority);
                        }
                    });
                    ((TJPlacement) ad).showContent();
                    trackShow(tapjoyName);
                }
            }
            else if (network.equals(chartboostName)) {
                if (Chartboost.hasRewardedVideo((String) ad)) {
                    Chartboost.showRewardedVideo((String) ad);
                    trackShow(chartboostName);
                }
            }
            else if (network.equals(startAppName)) {
                if (((StartAppAd) ad).isReady()) {
                    ((StartAppAd) ad).setVideoListener(new VideoListener() {
                        @Override
                        public void onVideoCompleted() {
                            onRewardedCompleted(startAppName, priority);

                        }
                    });
                    trackShow(startAppName);
                    ((StartAppAd)ad).showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                            // The close is posted to the Handler, so the callback reads
                            // rewardGranted after this listener returns.
                            onRewardedClosed(startAppName, null, priority);

                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                            onRewardedPlayStart(startAppName, priority);

                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                            onRewardedClicked(startAppName, priority);

                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }
                    });
                }
            }
            else if (network.equals(vungleName)) {
                if (Vungle.canPlayAd((String)ad)) {
                    // Vungle's end callback carries click, completion and close together, and they
                    // are reported in that order.
                    Vungle.playAd((String)ad, null, new PlayAdCallback(){
                        @Override
                        public void onAdStart(String placementId) {
                            onRewardedPlayStart(vungleName, priority);
                        }

                        @Override
                        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                            if (isCTAClicked) {
                                onRewardedClicked(vungleName, priority);
                            }
                            // Only a completed play grants the reward, and the flag is set before
                            // the close is posted.
                            if (completed) {
                                onRewardedCompleted(vungleName, priority);
                            }
                            onRewardedClosed(vungleName,null, priority);
                        }

                        @Override
                        public void onError(String placementId, Throwable throwable) {

                        }
                    });
                    // Here the platform show event is recorded after playAd, unlike the
                    // interstitial Vungle branch.
                    trackShow(vungleName);
                }
            }
            else if (network.equals(ironSourceName)) {
                if (IronSource.isISDemandOnlyRewardedVideoAvailable((String) ad)) {
                    // IronSource rewarded callbacks come from the listener installed once in
                    // loadIronSourceRewarded.
                    IronSource.showISDemandOnlyRewardedVideo((String)ad);
                    trackShow(ironSourceName);
                }
            }
            else if (network.equals(adColonyName)) {
                if (!((com.adcolony.sdk.AdColonyInterstitial) ad).isExpired()) {
                    ((com.adcolony.sdk.AdColonyInterstitial) ad).show();
                    trackShow(adColonyName);
                }
            }
            else if (network.equals(fyberName)) {
                if (Rewarded.isAvailable((String) ad)) {
                    // Fyber rewarded show uses the current activity and the placement id stored at
                    // load.
                    Rewarded.show((String)ad, AdManager.currentActivity);
                    trackShow(fyberName);
                }
            }

            // Clearing the network marks this rewarded wrapper as consumed, so isReady returns
            // false and polling loads the next one.
            network = "";
        }

        private void trackShow(String network) {
            // Records platform_video_<network>_show, separate from the ad_video_ events that
            // playback callbacks record.
            AdManager.trackEvent("platform_video_"+network+"_show");
        }
    }

    /**
     * One config entry. network is the entry's "type", adId is its "id" (empty when absent) and
     * priority is its "priority" (1 when absent). The Handler reads these from the head of a queue
     * and passes them to a loader.
     */
    private class AdSlot {
        public String network;
        public String adId;
        public int priority;

        public AdSlot(String network, String adId, int priority) {
            this.network = network;
            this.adId = adId;
            this.priority = priority;
        }
    }
}
