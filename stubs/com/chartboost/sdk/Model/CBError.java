// Stand-in for the Chartboost SDK's CBError (outside code, not served): only the members this app calls.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
