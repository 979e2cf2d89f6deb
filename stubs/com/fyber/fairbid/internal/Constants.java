// Stand-in for the FairBid SDK's Constants (outside code, not served): the ad types.
package com.fyber.fairbid.internal;

public final class Constants {
    public enum AdType { INTERSTITIAL, REWARDED, BANNER }
}
