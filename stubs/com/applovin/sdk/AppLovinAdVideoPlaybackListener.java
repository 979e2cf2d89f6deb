// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (outside code, not served): only the members this app calls.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
