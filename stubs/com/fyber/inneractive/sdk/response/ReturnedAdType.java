// Stand-in for the Inneractive (Fyber Marketplace) SDK's ReturnedAdType (outside code, not served): the exchange's ad type values.
package com.fyber.inneractive.sdk.response;

public enum ReturnedAdType {
    RETURNED_ADTYPE_HTML(1),
    RETURNED_ADTYPE_PMN(12);

    public final int value;

    ReturnedAdType(int value) {
        this.value = value;
    }

    /**
     * Null for a value that is not a marketplace or programmatic type (14, a traditional
     * mediation fill, is one).
     */
    public static ReturnedAdType fromValue(int value) {
        for (ReturnedAdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
