// Stand-in for the Google Mobile Ads SDK's rewarded.RewardItem (outside code, not served): used only as a type here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
