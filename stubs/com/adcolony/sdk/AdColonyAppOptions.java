// Stand-in for the AdColony SDK's app options (outside code, not served): only the setters this app calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;
    private boolean testMode;
    private String store;
    private AdColonyUserMetadata metadata;
    private String consent;

    public AdColonyAppOptions setUserID(String value) {
        userId = value;
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean value) {
        testMode = value;
        return this;
    }

    public AdColonyAppOptions setOriginStore(String value) {
        store = value;
        return this;
    }

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata value) {
        metadata = value;
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String value) {
        consent = value;
        return this;
    }

    // The FairBid adapter probes for this method before passing a consent string on.
    public String getGDPRConsentString() {
        return consent;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " testMode=" + testMode + " store=" + store + " metadata={" + metadata + "} consent=" + consent;
    }
}
