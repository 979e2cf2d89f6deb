// Stand-in for the Amazon Ads SDK's StringUtils (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

class StringUtils {
    static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }
}
