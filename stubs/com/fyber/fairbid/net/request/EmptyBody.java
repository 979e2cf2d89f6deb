// Stand-in for the FairBid SDK's EmptyBody (outside code, not served): no body, so the request is a GET.
package com.fyber.fairbid.net.request;

public final class EmptyBody implements BodyProvider {
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
