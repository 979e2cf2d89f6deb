// Stand-in for the Inneractive (Fyber Marketplace) SDK's EventType (outside code, not served): the tracked events named here.
package com.fyber.inneractive.sdk.network;

public enum EventType {
    FAIRBID_AUCTION_REQUEST, FAIRBID_AUCTION_SERVER_ERROR, AUCTION_PMN_RESPONSE_SUCCESS,
    PMN_LOAD_REQUEST, PMN_LOAD_SUCCESS, PMN_LOAD_TIMEOUT
}
