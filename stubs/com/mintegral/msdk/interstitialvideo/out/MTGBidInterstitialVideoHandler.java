// Stand-in for the Mintegral SDK's MTGBidInterstitialVideoHandler (outside code, not served): interstitial video loaded from a bid; calls back on the main thread and logs what it is given.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class MTGBidInterstitialVideoHandler {
    private final String placementId;
    private InterstitialVideoListener listener;
    private volatile boolean ready;

    public MTGBidInterstitialVideoHandler(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing, unlike the Mintegral SDK: any non-empty placement id and bid load at once.
     */
    public void loadFromBid(final String bid) {
        Log.d("Mintegral", "MTGBidInterstitialVideoHandler load " + placementId + " from bid " + bid);
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onVideoLoadFail("load failed errorMsg is EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                if (TextUtils.isEmpty(bid)) {
                    listener.onVideoLoadFail("load failed errorMsg is EXCEPTION_RETURN_EMPTY");
                    return;
                }
                ready = true;
                listener.onLoadSuccess(placementId);
                listener.onVideoLoadSuccess(placementId);
            }
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    /**
     * Displays no ad: a ready one is reported shown, then closed as fully viewed.
     */
    public void showFromBid() {
        Log.d("Mintegral", "MTGBidInterstitialVideoHandler show " + placementId);
        final boolean wasReady = ready;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    listener.onShowFail("show failed errorMsg is no ad ready");
                    return;
                }
                listener.onAdShow();
                listener.onAdClose(true);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
