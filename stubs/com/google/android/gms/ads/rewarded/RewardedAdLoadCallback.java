// Stand-in for the Google Mobile Ads SDK's rewarded.RewardedAdLoadCallback (outside code, not served): only the members this app calls.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
