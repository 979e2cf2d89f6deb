// Stand-in for the FairBid SDK's DefaultUserAgentProvider (outside code, not served): the system's http.agent.
package com.fyber.fairbid.net.request;

public final class DefaultUserAgentProvider implements UserAgentProvider {
    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
