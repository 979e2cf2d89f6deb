// Stand-in for the ironSource SDK's interstitial listener (outside code, not served).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String placement);

    void onInterstitialAdLoadFailed(String placement, IronSourceError error);

    void onInterstitialAdOpened(String placement);

    void onInterstitialAdClosed(String placement);

    void onInterstitialAdShowFailed(String placement, IronSourceError error);

    void onInterstitialAdClicked(String placement);
}
