// Stand-in for the FairBid SDK's user Gender (outside code, not served): the values the AdColony adapter switches on.
package com.fyber.fairbid.user;

public enum Gender {
    UNKNOWN, MALE, FEMALE, OTHER
}
