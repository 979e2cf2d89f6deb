// Stand-in for the FairBid SDK's RequestFailure (outside code, not served): the reasons a request can fail.
package com.fyber.fairbid.ads;

public enum RequestFailure {
    UNKNOWN, NO_FILL, TIMEOUT, SKIPPED, CONFIGURATION_ERROR, BAD_CREDENTIALS, NETWORK_ERROR, INTERNAL
}
