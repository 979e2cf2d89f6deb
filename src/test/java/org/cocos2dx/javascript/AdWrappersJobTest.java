/*
 * Drives the single-network ad wrappers against a live AppActivity. Each test initialises the
 * wrappers and idles the main looper so their loads complete, then triggers shows and reads the
 * log. FirebaseAnalytics lines record events, and Cocos2dxJS lines record the JS calls sent to the
 * game, compared as an ordered list. ShadowLog is cleared before each show, so each comparison
 * holds one show's calls only. The tests cover normal show and close, rewards, reloads after a
 * show or after expiry, failures before load, and the IronSource banner and event tasks.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The single-network wrappers load, show and report to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrappersJobTest {

    /**
     * A new activity is created before each test by startGame.
     */
    private AppActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void interstitialWrappersShowAndClose() {
        AdmobInterstitialHelper.setup();
        AdmobXInterstitialHelper.setup();
        AppLovinInterstitial.init();
        FacebookInterstitial.init();
        // Runs the queued loads so that each wrapper has an ad before it is shown.
        idle();
        assertTrue(logged("GoogleMobileAds", "interstitial loadAd " + AdIds.admobInterstitialId));
        final IronSourceInterstitialListener ironSource = new IronSourceInterstitialListener();
        // networks[i] names the wrapper that shows[i] triggers, so the two arrays must stay in the
        // same order.
        String[] networks = {"Admob", "AdmobX", "AppLovin", "FaceBook", "IronSource"};
        Runnable[] shows = {AdmobInterstitialHelper::show, AdmobXInterstitialHelper::show, AppLovinInterstitial::showAd, FacebookInterstitial::showAd,
                // IronSource calls its listener when the ad opens and closes.
                () -> { ironSource.onInterstitialAdOpened(); ironSource.onInterstitialAdClosed(); }};
        for (int i = 0; i < shows.length; i++) {
            ShadowLog.clear();
            shows[i].run();
            idle();
            // Exact match on the analytics bundle, so the value must be the network name exactly
            // as listed.
            assertTrue(logged("FirebaseAnalytics", "interstitialShow Bundle[{value=" + networks[i] + "}]"));
            // Every interstitial wrapper must send exactly a show call followed by a close call.
            assertEquals(Arrays.asList("AdCtr.intersShow()", "AdCtr.IntersClose()"), js());
        }
    }

    @Test
    public void videoWrappersShowRewardAndClose() {
        AdmobRewardedHelper.init();
        AdmobRewardAd.init();
        AppLovinVideo.init();
        FacebookRewardedVideo.init();
        idle();
        assertTrue(logged("GoogleMobileAds", "rewarded loadAd " + AdIds.admobRewardedId));
        // Each rewarded wrapper must send show, then success, then close.
        for (Runnable show : new Runnable[] {AdmobRewardedHelper::showOrReload, AdmobRewardAd::showOrReload, AppLovinVideo::showAd, FacebookRewardedVideo::showAd}) {
            ShadowLog.clear();
            show.run();
            idle();
            assertEquals(Arrays.asList("AdCtr.vedioShow()", "AdCtr.videoSuc()", "AdCtr.VedioClose()"), js());
        }
        // A video closed before its end gives no reward.
        AppLovinIncentivizedInterstitial.setWatchedPercent(40);
        try {
            ShadowLog.clear();
            AppLovinVideo.showAd();
            idle();
            assertEquals(Arrays.asList("AdCtr.vedioShow()", "AdCtr.VedioClose()"), js());
        } finally {
            // The watched percent is restored in finally, so a failing assertion does not leave
            // later tests with a partial watch.
            AppLovinIncentivizedInterstitial.setWatchedPercent(100);
        }
    }

    @Test
    public void shownMissingOrExpiredAdsAreLoadedAgain() {
        AppLovinInterstitial.init();
        idle();
        // Keeps the first loaded ad so the check below can tell that a new one replaced it.
        AppLovinAd first = AppLovinInterstitial.loadedAd;
        AppLovinInterstitial.showAd();
        idle();
        assertNotNull(AppLovinInterstitial.loadedAd);
        // After a show the wrapper holds a different, newly loaded ad.
        assertNotSame(first, AppLovinInterstitial.loadedAd);
        // Clearing the field stands for having no ad. Showing still ends with a loaded ad.
        AppLovinInterstitial.loadedAd = null;
        AppLovinInterstitial.showAd();
        idle();
        assertNotNull(AppLovinInterstitial.loadedAd);

        // Facebook ads expire an hour after they load: the first show fails, the reload shows.
        FacebookInterstitial.init();
        FacebookRewardedVideo.init();
        idle();
        // 61 minutes puts both Facebook ads past the one-hour expiry.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        ShadowLog.clear();
        FacebookInterstitial.showAd();
        FacebookRewardedVideo.showAd();
        idle();
        FacebookInterstitial.showAd();
        FacebookRewardedVideo.showAd();
        idle();
        // The first round gives the two failures in call order, interstitial then video. The
        // second round gives a full interstitial sequence and then a full rewarded sequence.
        assertEquals(Arrays.asList("AdCtr.intersFail()", "AdCtr.viedioFail()", "AdCtr.intersShow()", "AdCtr.IntersClose()",
                "AdCtr.vedioShow()", "AdCtr.videoSuc()", "AdCtr.VedioClose()"), js());
    }

    @Test
    public void showBeforeAnAdIsLoadedTellsTheGameItFailed() {
        FacebookInterstitial.init();
        FacebookInterstitial.showAd();
        AppLovinVideo.init();
        AppLovinVideo.showAd();
        new IronSourceInterstitialListener().onInterstitialAdShowFailed(new IronSourceError(509, "no ad"));
        new IronSourceShowFailTask().run();
        idle();
        // The four failures are, in order, Facebook interstitial, AppLovin video, the IronSource
        // listener and the IronSource task.
        assertEquals(Arrays.asList("AdCtr.intersFail()", "AdCtr.viedioFail()", "AdCtr.intersFail()", "AdCtr.intersFail()"), js());
    }

    @Test
    public void ironSourceBannerAndEventTasks() {
        // The layout is placed in the static field and added to the content view, so showBanner
        // and hideBanner act on a view in the hierarchy.
        IronSourceBanner.bannerView = new IronSourceBannerLayout(activity);
        activity.addContentView(IronSourceBanner.bannerView, new android.view.ViewGroup.LayoutParams(1, 1));
        IronSourceBanner.showBanner();
        idle();
        assertEquals(View.VISIBLE, IronSourceBanner.bannerView.getVisibility());
        assertTrue(logged("FirebaseAnalytics", "bannerShow Bundle[{value=IronSource}]"));
        IronSourceBanner.hideBanner();
        idle();
        // Hiding uses INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, IronSourceBanner.bannerView.getVisibility());

        new IronSourceLoadEventTask().run();
        new IronSourceReloadEventTask().run();
        // Each of the two tasks must log exactly one IronSource interstitialLoad event, giving 2
        // in total.
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals("interstitialLoad Bundle[{value=IronSource}]")) {
                loads++;
            }
        }
        assertEquals(2, loads);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an exact message match, unlike the prefix match in ShellStartJobTest.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> js() {
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) {
            sent.add(item.msg);
        }
        return sent;
    }
}
