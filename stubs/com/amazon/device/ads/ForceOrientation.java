// Stand-in for the Amazon Ads SDK's ForceOrientation (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

enum ForceOrientation {
    NONE, PORTRAIT, LANDSCAPE;

    static ForceOrientation fromString(final String value) {
        for (final ForceOrientation orientation : values()) {
            if (orientation.toString().equals(value)) {
                return orientation;
            }
        }
        return null;
    }
}
