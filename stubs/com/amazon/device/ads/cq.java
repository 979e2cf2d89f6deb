// Stand-in for the Amazon Mobile Ads SDK's obfuscated cq (an interstitial ad; outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class cq implements f_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private r listener;
    private boolean ready;

    public cq(Context context) {
    }

    // Sets the listener.
    public void a(r adListener) {
        listener = adListener;
    }

    // Loads; only an app key registered through aa.a fills.
    public void a() {
        Log.d("AmazonAds", "loadAd " + aa.appKey);
        main.post(() -> {
            ready = !TextUtils.isEmpty(aa.appKey);
            if (ready) {
                listener.a(this, new z());
            } else {
                listener.a(this, new n("no app key"));
            }
        });
    }

    // Ready to show.
    public boolean i() {
        return ready;
    }

    // Shows.
    public void k() {
        Log.d("AmazonAds", "showAd");
        ready = false;
        main.post(() -> {
            listener.a(this);
            listener.c(this);
        });
    }
}
