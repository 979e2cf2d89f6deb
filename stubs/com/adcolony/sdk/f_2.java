// Stand-in for the AdColony SDK's app options under its shipped short name f_2 (outside code, not served): only the setters this app calls.
package com.adcolony.sdk;

public class f_2 {
    private String userId;
    private boolean testMode;
    private String store;
    private n metadata;
    private String consent;

    // User id.
    public f_2 c(String value) {
        userId = value;
        return this;
    }

    // Test mode.
    public f_2 d(boolean value) {
        testMode = value;
        return this;
    }

    // Original store.
    public f_2 e(String value) {
        store = value;
        return this;
    }

    // User metadata.
    public f_2 a(n value) {
        metadata = value;
        return this;
    }

    // GDPR consent string.
    public f_2 a(String value) {
        consent = value;
        return this;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " testMode=" + testMode + " store=" + store + " metadata={" + metadata + "} consent=" + consent;
    }
}
