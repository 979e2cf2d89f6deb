// Stand-in for the Google Mobile Ads SDK's reward.RewardItem (outside code, not served): used only as a type here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
