// Stand-in for the FairBid SDK's auction RequestCallback (outside code, not served): parses the exchange's reply and completes the auction's fetch future.
package com.fyber.fairbid.auction;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.io.IOUtils;
import com.fyber.fairbid.net.UrlUtils;
import com.fyber.fairbid.net.response.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public final class RequestCallback implements ResponseHandler<JSONObject> {
    private final SettableFuture<AuctionResponse> fetch;
    public volatile int statusCode;
    /**
     * The parse error of the body, or the error of a failed request.
     */
    public volatile Exception error;

    public RequestCallback(SettableFuture<AuctionResponse> fetch) {
        this.fetch = fetch;
    }

    /**
     * Null for an empty body (a 204 no fill).
     */
    @Override
    public JSONObject process(InputStream in) throws Exception {
        String body = IOUtils.readString(in);
        if (body.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            error = e;
            throw e;
        }
    }

    @Override
    public void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject response) {
        this.statusCode = statusCode;
        if (response != null) {
            fetch.set(new AuctionResponse(response, UrlUtils.flattenHeaders(headers)));
        } else {
            fetch.setException(error != null ? error : new Exception("No auction reply body - HTTP " + statusCode));
        }
    }

    @Override
    public void onError(int statusCode, Map<String, List<String>> headers, String errorMessage, Exception e) {
        this.statusCode = statusCode;
        // A parse error that process recorded is kept.
        if (this.error == null) {
            this.error = e;
        }
        fetch.setException(new Exception("Auction request failed - HTTP " + statusCode + " " + errorMessage, e));
    }
}
