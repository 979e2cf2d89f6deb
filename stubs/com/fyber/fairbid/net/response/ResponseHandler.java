// Stand-in for the FairBid SDK's ResponseHandler (outside code, not served): parses a response body and is told the outcome.
package com.fyber.fairbid.net.response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ResponseHandler<V> {
    V process(InputStream in) throws Exception;

    void onSuccess(int statusCode, Map<String, List<String>> headers, V response);

    void onError(int statusCode, Map<String, List<String>> headers, String errorMessage, Exception e);
}
