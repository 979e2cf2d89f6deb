// Stand-in for the Chartboost SDK's CBLogging (outside code, not served): only the members this app calls.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        ALL
    }
}
