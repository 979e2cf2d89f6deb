// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (outside code, not served): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.d("AudienceNetworkAds", "initialize " + context.getPackageName());
    }
}
