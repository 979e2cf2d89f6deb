// Stand-in marker for the AdColony SDK's AdColonyAppOptions class name and method, which the FairBid adapter probes for consent-string support.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public String getGDPRConsentString() {
        return null;
    }
}
