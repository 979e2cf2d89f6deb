// Stand-in for the AppLovin SDK's AppLovinSdkSettings (outside code, not served): only the members this app calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
