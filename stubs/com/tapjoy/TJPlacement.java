// Stand-in for the Tapjoy SDK's TJPlacement (outside code, not served): only the members this app calls.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TJPlacement {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementName;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean content;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    // A non-empty placement name gets content; an empty one fails.
    public void requestContent() {
        Log.d("Tapjoy", "requestContent " + placementName);
        main.post(() -> {
            content = !TextUtils.isEmpty(placementName);
            if (content) {
                listener.onRequestSuccess(this);
                listener.onContentReady(this);
            } else {
                listener.onRequestFailure(this, new TJError("no placement name"));
            }
        });
    }

    public boolean isContentAvailable() {
        return content;
    }

    public boolean isContentReady() {
        return content;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Displays nothing, unlike Tapjoy: it reports show, a started and completed video when a video
     * listener is set, then dismiss, even with no content ready.
     */
    public void showContent() {
        Log.d("Tapjoy", "showContent " + placementName);
        content = false;
        main.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
