// Stand-in for the FairBid SDK's RequestInterceptor (outside code, not served): may rewrite a request's URL before it is built.
package com.fyber.fairbid.net.interceptor;

import java.util.Map;

public interface RequestInterceptor {
    String interceptUrl(String method, String url, Map<String, String> headers, Map<String, String> params, String body);
}
