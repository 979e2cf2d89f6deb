/*
 * Builds GET or POST requests. newRequest hands out a RequestBuilder. Its build() copies the
 * parameters, picks the method from the body and lets the one static interceptor rewrite the URL.
 * It then turns the result into an HttpRequest with gzip, cookies, user agent and the chosen
 * response handler set. The defaults and the interceptor are static, so every builder in the
 * process shares them.
 */
package com.fyber.fairbid.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fyber.fairbid.net.UrlUtils;
import com.fyber.fairbid.net.interceptor.DefaultRequestInterceptor;
import com.fyber.fairbid.net.interceptor.RequestInterceptor;
import com.fyber.fairbid.net.request.BodyProvider;
import com.fyber.fairbid.net.request.DefaultUserAgentProvider;
import com.fyber.fairbid.net.request.EmptyBody;
import com.fyber.fairbid.net.request.UserAgentProvider;
import com.fyber.fairbid.net.response.ResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>A minimal HTTP client, for simple GET or POST requests. Supports custom query parameters,
 * parsing response bodies, and cookies.</p>
 */
public final class HttpClient {

    private static final String LOG_TAG = "HttpClient";

    // Defaults shared by all requests
    private static final BodyProvider defaultBody = new EmptyBody();
    private static final UserAgentProvider defaultUserAgent = new DefaultUserAgentProvider();
    private static final Map<String, String> emptyParams = Collections.emptyMap();
    private static final Map<String, String> emptyHeaders = Collections.emptyMap();

    /**
     * The {@link RequestInterceptor} that will be applied to all requests built
     * via {@link #newRequest(String)}.
     */
    private static RequestInterceptor requestInterceptor = new DefaultRequestInterceptor();

    /**
     * Define the {@link RequestInterceptor} to all created {@link HttpRequest}
     */
    public static void setRequestInterceptor(@NonNull RequestInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("Interceptor cannot be null");
        }
        // build() reads this field, not newRequest, so a new interceptor also applies to builders
        // that were created earlier but not yet built.
        requestInterceptor = interceptor;
    }

    /**
     * Create a new request for the given URL.
     */
    @NonNull
    public static <V> RequestBuilder<V> newRequest(@NonNull String url) {
        return new RequestBuilder<>(url);
    }

    public final static class RequestBuilder<V> {

        private final String url;

        /**
         * setBody replaces the body and the content type together, so the text/plain type holds
         * only while no body has been set.
         */
        private BodyProvider body = defaultBody;
        private String contentType = "text/plain; charset=UTF-8";
        private String scheme = "https";
        /**
         * This starts as the shared immutable empty map, so putting entries into it throws;
         * callers must assign a map of their own.
         */
        public Map<String, String> params = emptyParams;
        private boolean includeExtras = false;
        private Map<String, String> headers = emptyHeaders;

        private UserAgentProvider userAgentProvider = defaultUserAgent;

        public ResponseHandler<V> responseHandler;

        /**
         * Use {@link #newRequest(String)} instead.
         */
        private RequestBuilder(@NonNull String url) {
            this.url = url;
        }

        public final RequestBuilder<V> setBody(@NonNull BodyProvider body) {
            this.body = body;
            this.contentType = body.getContentType();
            return this;
        }

        public final RequestBuilder<V> setResponseHandler(@NonNull ResponseHandler<V> responseHandler) {
            this.responseHandler = responseHandler;
            return this;
        }

        public final HttpRequest<V> build() {
            // The copy is mutable because the default params map is not, and this map goes to the
            // interceptor and the extras step without touching the builder's own map.
            final Map<String, String> requestParams = new HashMap<>(params);
            if (includeExtras) {
                requestParams.put("extras", Utils.encodeExtras(url + "?" + params));
            }
            final String bodyContent = this.body.getBody();
            // A null or empty body gives GET and any other text gives POST; HttpRequest makes the
            // same test when it decides whether to write the body.
            final String method = TextUtils.isEmpty(bodyContent) ? "GET" : "POST";

            final String modifiedUrl = requestInterceptor.interceptUrl(method, url, headers, requestParams, bodyContent);

            switch (method) {
                case "GET":
                    Logger.debug(LOG_TAG + String.format(" - HTTP %s %s?%s", method, modifiedUrl, requestParams));
                    break;
                case "POST":
                    Logger.debug(LOG_TAG + String.format(" - HTTP %s %s\n%s\n%s", method, modifiedUrl, requestParams, bodyContent));
                    break;
                default:
                    Logger.debug(LOG_TAG + " - Unsupported method - " + method);
                    break;
            }

            final URL requestUrl;
            try {
                // The scheme is applied only when the intercepted URL has none of its own.
                requestUrl = UrlUtils.buildUrl(modifiedUrl, requestParams, scheme);
            } catch (MalformedURLException e) {
                // A malformed URL still yields a request, built with a null URL; running it
                // returns an empty response without opening a connection.
                return new HttpRequest.Builder<V>(null).build();
            }

            Logger.automation(LOG_TAG + " - " + method + ": " + requestUrl.toString());

            final HttpRequest.Builder<V> requestBuilder = new HttpRequest.Builder<V>(requestUrl);
            requestBuilder.body = body.getBody();
            requestBuilder.contentType = contentType;
            // This is added before the caller's headers are copied in, so a caller's own
            // Accept-Encoding replaces it; HttpRequest decompresses only when the reply's
            // Content-Encoding lists gzip.
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            requestBuilder.headers.putAll(headers);
            requestBuilder.useCookies = true;
            requestBuilder.responseHandler = responseHandler;
            requestBuilder.userAgentProvider = userAgentProvider;
            final String mockResponseId = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.response");
            // When this system property is non-empty, its value goes out as a header. It is added
            // last, so it replaces a caller header of the same name.
            if (!TextUtils.isEmpty(mockResponseId)) {
                requestBuilder.addHeader("mockadnetworkresponseid", mockResponseId);
            }
            return requestBuilder.build();
        }

    }

}
