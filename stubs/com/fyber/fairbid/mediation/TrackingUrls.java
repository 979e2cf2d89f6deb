// Stand-in for the FairBid SDK's TrackingUrls (outside code, not served): impression, click and completion URLs read from an exchange reply.
package com.fyber.fairbid.mediation;

import org.json.JSONObject;

public final class TrackingUrls {
    public static final TrackingUrls DEFAULT = new TrackingUrls(null, null, null);

    public final String impressionUrl;
    public final String clickUrl;
    public final String completionUrl;

    public TrackingUrls(String impressionUrl, String clickUrl, String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }

    /**
     * DEFAULT when the object names none of the three URLs.
     */
    public static TrackingUrls fromJson(JSONObject json) {
        String impression = json.optString("impression_url", null);
        String click = json.optString("click_url", null);
        String completion = json.optString("completion_url", null);
        if (impression == null && click == null && completion == null) {
            return DEFAULT;
        }
        return new TrackingUrls(impression, click, completion);
    }
}
