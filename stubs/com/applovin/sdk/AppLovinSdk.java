// Stand-in for the AppLovin SDK's AppLovinSdk (outside code, not served): only the members this app calls.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    /**
     * New each call, unlike AppLovin's shared instance.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Log.d("AppLovinSdk", "getInstance " + sdkKey);
        return new AppLovinSdk();
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void initializeSdk() {
        Log.d("AppLovinSdk", "initializeSdk");
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
