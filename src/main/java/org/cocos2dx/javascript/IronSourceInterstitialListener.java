/*
 * Turns IronSource interstitial callbacks into the same AdCtr script calls and analytics events
 * that the other interstitial wrappers send. The game sees one set of interstitial events
 * whichever network shows the ad. Only show failure, open, close and click reach the script; load
 * results stay in the log.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Interstitial event listener passed to the IronSource SDK; show, close, click and show-failure
 * events are forwarded to the game on the GL thread, load events are only logged.
 */
final class IronSourceInterstitialListener implements InterstitialListener
{
    public void onInterstitialAdReady() {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u52a0\u8f7d\u6210\u529f");
    }

    public void onInterstitialAdLoadFailed(final IronSourceError error) {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u52a0\u8f7d\u5931\u8d25");
    }

    /**
     * Only a failed show sends intersFail here. A failed load sends nothing, so the game hears
     * about it only when a show is tried.
     */
    public void onInterstitialAdShowFailed(final IronSourceError error) {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u663e\u793a\u5931\u8d25");
        AppUtil.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.activity.sendJS("AdCtr.intersFail()");
            }
        });
    }

    public void onInterstitialAdOpened() {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u63d2\u5c4f\u663e\u793a");
        // The show event is sent on open; onInterstitialAdShowSucceeded below is empty, so each
        // display is counted once.
        AppUtil.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.activity.sendJS("AdCtr.intersShow()");
                AppUtil.activity.UmengOnEvent(UmengEvents.interstitialShow, "IronSource");
            }
        });
    }

    public void onInterstitialAdClosed() {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u63d2\u5c4f\u5173\u95ed");
        // Close is posted to the GL thread like the other events, so the script never sees it on
        // the SDK's thread.
        AppUtil.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.activity.sendJS("AdCtr.IntersClose()");
            }
        });
    }

    public void onInterstitialAdShowSucceeded() {
    }

    public void onInterstitialAdClicked() {
        Log.d("\u89c2\u770bIronSource\u63d2\u5c4f", "\u63d2\u5c4f\u70b9\u51fb");
        AppUtil.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.activity.UmengOnEvent(UmengEvents.interstitialClick, "IronSource");
                AppUtil.activity.sendJS("AdCtr.IntersClick()");
            }
        });
    }
}
