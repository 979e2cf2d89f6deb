// Stand-in for the AppLovin SDK's AppLovinAdService (outside code, not served): only the members this app calls.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AppLovinAdService {
    private final Handler main = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    // A non-empty zone id loads; an empty one fails with 204 (no fill).
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        Log.d("AppLovinSdk", "loadNextAdForZoneId " + zoneId);
        main.post(() -> {
            if (TextUtils.isEmpty(zoneId)) {
                listener.failedToReceiveAd(204);
            } else {
                listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }

    // The default zone of a size always fills.
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Log.d("AppLovinSdk", "loadNextAd");
        main.post(() -> listener.adReceived(new AppLovinAd() {
        }));
    }
}
