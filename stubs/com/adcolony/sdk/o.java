// Stand-in for the AdColony SDK's zone under its shipped short name o (outside code, not served): handed to onRequestNotFilled.
package com.adcolony.sdk;

public class o {
    final String zoneId;

    o(String zoneId) {
        this.zoneId = zoneId;
    }
}
