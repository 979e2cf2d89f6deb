// Stand-in for the Amazon Ads SDK's Storage (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

class Storage {
    private String key;

    void setKey(final String key) {
        this.key = key;
    }

    void useFallbackKey(final String fallbackKey) {
        this.key = fallbackKey;
    }
}
