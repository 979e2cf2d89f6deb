// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (outside code, not served): only the members this app calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
