// Stand-in for the ironSource SDK's interstitial listener under its shipped short name i (outside code, not served).
package com.ironsource.c.g;

import com.ironsource.c.d.b_2;

public interface i {
    void onInterstitialAdReady(String placement);

    void onInterstitialAdLoadFailed(String placement, b_2 error);

    void onInterstitialAdOpened(String placement);

    void onInterstitialAdClosed(String placement);

    void onInterstitialAdShowFailed(String placement, b_2 error);

    void onInterstitialAdClicked(String placement);
}
