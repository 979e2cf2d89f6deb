// Stand-in for the Mintegral SDK's MIntegralSDK (outside code, not served): only the members the FairBid adapter calls; logs what it is given.
package com.mintegral.msdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class MIntegralSDK {

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Application application) {
        Log.d("Mintegral", "init " + configuration.get("appId"));
    }

    public void setConsentStatus(Context context, int status) {
        Log.d("Mintegral", "setConsentStatus " + status);
    }
}
