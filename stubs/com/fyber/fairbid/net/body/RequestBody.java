// Stand-in for the FairBid SDK's RequestBody (outside code, not served): a JSON request body.
package com.fyber.fairbid.net.body;

import com.fyber.fairbid.net.request.BodyProvider;

import org.json.JSONObject;

public final class RequestBody implements BodyProvider {
    private final JSONObject json;

    public RequestBody(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getBody() {
        return json.toString();
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }
}
