// Stand-in for the Adjust SDK's Adjust (outside code, not served): only the members this app calls. No attribution
// service is reached: an attribution exists only once a test or the start hands one in with setAttribution.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static OnAttributionChangedListener listener;
    private static AdjustAttribution attribution;
    private static boolean started;

    public static void onCreate(AdjustConfig config) {
        Log.d("Adjust", "onCreate token=" + config.appToken + " environment=" + config.environment);
        started = true;
        listener = config.listener;
    }

    public static AdjustAttribution getAttribution() {
        return started ? attribution : null;
    }

    public static void onResume() {
        Log.d("Adjust", "onResume");
    }

    public static void onPause() {
        Log.d("Adjust", "onPause");
    }

    /** Hands in the attribution the service would send; the listener hears it if Adjust was started. */
    public static void setAttribution(AdjustAttribution value) {
        attribution = value;
        if (started && listener != null && value != null) {
            listener.onAttributionChanged(value);
        }
    }
}
