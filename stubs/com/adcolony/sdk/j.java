// Stand-in for the AdColony SDK's interstitial ad under its shipped short name j (outside code, not served): show a(), expired e().
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class j {
    private final String zoneId;
    private final k listener;
    private final boolean rewarded;
    private boolean shown;

    j(String zoneId, k listener, boolean rewarded) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    // Show: opened, then the reward for a rewarded ad, then closed.
    public void a() {
        Log.d("AdColony", "show zone=" + zoneId + " shown=" + shown);
        if (shown) {
            return;
        }
        shown = true;
        final m reward = a_2.takeReward(rewarded);
        final j ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                if (reward != null) {
                    reward.onReward(new l(true));
                }
                listener.onClosed(ad);
            }
        });
    }

    // Expired: an ad is used up once shown.
    public boolean e() {
        return shown;
    }
}
