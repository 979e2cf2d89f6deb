// Stand-in for the Amazon Ads SDK's ViewSize (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import org.json.JSONObject;

class ViewSize {
    private final int width;
    private final int height;

    ViewSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putInteger(jsonObject, "width", this.width);
        JsonUtils.putInteger(jsonObject, "height", this.height);
        return jsonObject;
    }

    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof ViewSize)) {
            return false;
        }
        final ViewSize other = (ViewSize) object;
        return this.width == other.width && this.height == other.height;
    }
}
