// Stand-in for the FairBid SDK's UserAgentProvider (outside code, not served).
package com.fyber.fairbid.net.request;

public interface UserAgentProvider {
    String getUserAgent();
}
