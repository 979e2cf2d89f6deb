// Stand-in for the FairBid SDK's HttpResponse (outside code, not served): status, headers, parsed body and error text of one request.
package com.fyber.fairbid.net.response;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HttpResponse<V> {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final V response;
    public final String errorMessage;

    private HttpResponse(Builder<V> builder) {
        statusCode = builder.statusCode;
        headers = builder.headers;
        response = builder.response;
        errorMessage = builder.errorMessage;
    }

    public static final class Builder<V> {
        public int statusCode;
        public Map<String, List<String>> headers = Collections.emptyMap();
        public V response;
        public String errorMessage;

        public HttpResponse<V> build() {
            return new HttpResponse<>(this);
        }
    }
}
