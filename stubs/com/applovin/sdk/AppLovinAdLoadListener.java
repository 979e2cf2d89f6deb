// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (outside code, not served): only the members this app calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
