// Stand-in for the AdColony SDK's reward listener (outside code, not served).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
