// Stand-in for the AdColony SDK's zone (outside code, not served): handed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
    final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
