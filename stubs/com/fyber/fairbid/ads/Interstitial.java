// Stand-in for the FairBid SDK's Interstitial (outside code, not served): only the members this app calls.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Interstitial {
    private static final Set<String> available = Collections.synchronizedSet(new HashSet<String>());
    private static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener value) {
        listener = value;
    }

    public static void request(final String placementId) {
        Log.d("FairBid", "Interstitial.request " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id becomes available here, even with no listener set; in FairBid,
                // fill depends on its mediated networks.
                if (!TextUtils.isEmpty(placementId)) {
                    available.add(placementId);
                }
                if (listener == null) {
                    return;
                }
                listener.onRequestStart(placementId);
                if (TextUtils.isEmpty(placementId)) {
                    listener.onUnavailable(placementId);
                } else {
                    listener.onAvailable(placementId);
                }
            }
        });
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    /**
     * The activity is ignored here and onClick never fires; FairBid shows the ad over that
     * activity.
     */
    public static void show(final String placementId, Activity activity) {
        Log.d("FairBid", "Interstitial.show " + placementId);
        final boolean ready = available.remove(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onShowFailure(placementId, new ImpressionData());
                    return;
                }
                listener.onShow(placementId, new ImpressionData());
                listener.onHide(placementId);
            }
        });
    }
}
