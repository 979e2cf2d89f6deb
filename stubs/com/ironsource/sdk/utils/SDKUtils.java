// Stand-in for the ironSource SDK's SDKUtils (outside code, not served): only the member this app calls.
package com.ironsource.sdk.utils;

public class SDKUtils {
    /**
     * Always the same text, not the SDK's version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
