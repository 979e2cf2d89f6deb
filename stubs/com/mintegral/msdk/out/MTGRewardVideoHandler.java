// Stand-in for the Mintegral SDK's MTGRewardVideoHandler (outside code, not served): rewarded video; calls back on the main thread and logs what it is given.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class MTGRewardVideoHandler {
    private final String placementId;
    private RewardVideoListener listener;
    private volatile boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing, unlike the Mintegral SDK: any non-empty placement id loads at once.
     */
    public void load() {
        Log.d("Mintegral", "MTGRewardVideoHandler load " + placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onVideoLoadFail("load failed errorMsg is EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                ready = true;
                listener.onLoadSuccess(placementId);
                listener.onVideoLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Displays no ad, ignores rewardId and closes a ready one with a fixed reward.
     */
    public void show(String rewardId) {
        Log.d("Mintegral", "MTGRewardVideoHandler show " + placementId);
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
                listener.onVideoComplete(placementId);
                listener.onAdClose(true, "reward", 1f);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
