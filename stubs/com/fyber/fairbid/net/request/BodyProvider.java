// Stand-in for the FairBid SDK's BodyProvider (outside code, not served): a request body and its content type.
package com.fyber.fairbid.net.request;

public interface BodyProvider {
    String getBody();

    String getContentType();
}
