// Stand-in for the FairBid SDK's DefaultRequestInterceptor (outside code, not served): keeps the URL as it is.
package com.fyber.fairbid.net.interceptor;

import java.util.Map;

public final class DefaultRequestInterceptor implements RequestInterceptor {
    @Override
    public String interceptUrl(String method, String url, Map<String, String> headers, Map<String, String> params, String body) {
        return url;
    }
}
