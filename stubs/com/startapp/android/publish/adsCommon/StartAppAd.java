// Stand-in for the StartApp SDK's StartAppAd (outside code, not served): only the members this app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        FULLPAGE,
        REWARDED_VIDEO
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private VideoListener videoListener;
    private AdMode mode;
    private boolean ready;
    private String errorMessage;

    public StartAppAd(Context context) {
    }

    // Loads only after StartAppSDK.init was given a non-empty app id.
    public void loadAd(AdMode adMode, final AdEventListener listener) {
        Log.d("StartApp", "loadAd " + adMode + " " + StartAppSDK.appId);
        mode = adMode;
        main.post(() -> {
            ready = !TextUtils.isEmpty(StartAppSDK.appId);
            if (ready) {
                listener.onReceiveAd(this);
            } else {
                errorMessage = "no app id";
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Shows no ad, unlike the StartApp SDK's full-screen display: it reports displayed, a
     * completed video for rewarded mode, then hidden, even when nothing was loaded.
     */
    public void showAd(final AdDisplayListener listener) {
        Log.d("StartApp", "showAd " + mode);
        ready = false;
        main.post(() -> {
            listener.adDisplayed(this);
            if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                videoListener.onVideoCompleted();
            }
            listener.adHidden(this);
        });
    }
}
