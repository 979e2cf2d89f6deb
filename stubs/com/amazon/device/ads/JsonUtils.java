// Stand-in for the Amazon Ads SDK's JsonUtils (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {

    static void putInteger(final JSONObject jsonObject, final String key, final int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static class JsonUtilities {

        void putString(final JSONObject jsonObject, final String key, final String value) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        void putBoolean(final JSONObject jsonObject, final String key, final boolean value) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        boolean getBooleanWithDefault(final JSONObject jsonObject, final String key, final boolean defaultValue) {
            return jsonObject.optBoolean(key, defaultValue);
        }

        String getStringWithDefault(final JSONObject jsonObject, final String key, final String defaultValue) {
            return jsonObject.optString(key, defaultValue);
        }
    }
}
