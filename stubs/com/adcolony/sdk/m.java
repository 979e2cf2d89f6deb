// Stand-in for the AdColony SDK's reward listener under its shipped short name m (outside code, not served).
package com.adcolony.sdk;

public interface m {
    void onReward(l reward);
}
