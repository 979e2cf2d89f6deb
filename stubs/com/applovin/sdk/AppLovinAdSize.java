// Stand-in for the AppLovin SDK's AppLovinAdSize (outside code, not served): only the members this app calls.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
