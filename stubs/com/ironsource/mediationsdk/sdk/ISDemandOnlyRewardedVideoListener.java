// Stand-in for the ironSource SDK's rewarded video listener (outside code, not served).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(String placement);

    void onRewardedVideoAdLoadFailed(String placement, IronSourceError error);

    void onRewardedVideoAdOpened(String placement);

    void onRewardedVideoAdClosed(String placement);

    void onRewardedVideoAdShowFailed(String placement, IronSourceError error);

    void onRewardedVideoAdClicked(String placement);

    void onRewardedVideoAdRewarded(String placement);
}
