// Stand-in for the AppLovin SDK's AppLovinAdClickListener (outside code, not served): only the members this app calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
