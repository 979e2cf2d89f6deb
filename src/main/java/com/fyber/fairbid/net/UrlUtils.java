/*
 * Turns connection header maps into single-valued maps, and builds request URLs from a base
 * string, query parameters and a fallback scheme. The two methods share no state.
 */
package com.fyber.fairbid.net;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UrlUtils {

    @NonNull
    public static Map<String, String> flattenHeaders(@NonNull Map<String, List<String>> headerFields) {
        Map<String, String> flattenedMap = new HashMap<>();
        for (Map.Entry<String, List<String>> stringListEntry : headerFields.entrySet()) {
            if (stringListEntry.getKey() != null) {
                // Multiple values are joined with commas, so ["a","b"] becomes "a,b"; a null key,
                // such as the status line HttpURLConnection reports, is skipped.
                flattenedMap.put(stringListEntry.getKey(), TextUtils.join(",", stringListEntry.getValue()));
            }
        }
        return flattenedMap;
    }

    @NonNull
    public static URL buildUrl(String url, @NonNull Map<String, String> params, String defaultScheme) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        Uri uri = builder.build();
        // Parameters are appended, not replaced, so a key already in the query string appears
        // twice; the default scheme is added only when the parsed URI lacks one.
        if (uri.isRelative()) {
            uri = uri.buildUpon().scheme(defaultScheme).build();
        }
        return new URL(uri.toString());
    }

}
