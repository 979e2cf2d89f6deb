// Stand-in for the ironSource SDK's rewarded video listener under its shipped short name j (outside code, not served).
package com.ironsource.c.g;

import com.ironsource.c.d.b_2;

public interface j {
    void onRewardedVideoAdLoadSuccess(String placement);

    void onRewardedVideoAdLoadFailed(String placement, b_2 error);

    void onRewardedVideoAdOpened(String placement);

    void onRewardedVideoAdClosed(String placement);

    void onRewardedVideoAdShowFailed(String placement, b_2 error);

    void onRewardedVideoAdClicked(String placement);

    void onRewardedVideoAdRewarded(String placement);
}
