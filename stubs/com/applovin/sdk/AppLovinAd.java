// Stand-in for the AppLovin SDK's AppLovinAd (outside code, not served): used only as a type here.
package com.applovin.sdk;

public interface AppLovinAd {
}
