package com.fyber.fairbid.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fyber.fairbid.net.request.UserAgentProvider;
import com.fyber.fairbid.net.response.HttpResponse;
import com.fyber.fairbid.net.response.ResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.io.IOUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

/**
 * This represents a single request to the HttpURLConnection.
 *
 * It wraps the underlying HttpURLConnection object and simplifies handling the request and response synchronously.
 */
public final class HttpRequest<V> implements Callable<HttpResponse<V>> {

    private static final String LOG_TAG = "HttpConnection";

    private final URL url;
    private final String body;
    private final String contentType;
    private final Map<String, String> headers;
    private final boolean useCookies;
    private final ResponseHandler<V> responseHandler;
    private final UserAgentProvider userAgentProvider;

    private HttpURLConnection connection;


    /**
     * Submits a request for execution and returns a Future representing that request. The Future's
     * <code>get</code> method will return the HttpResponse upon successful completion.
     */
    @NonNull
    public final Future<HttpResponse<V>> submit(@NonNull ExecutorService executorService) {
        // The returned Future yields the response even after a failed request. Errors go to the
        // response handler, not into the Future.
        return executorService.submit(this);
    }

    /**
     * Executes an http request on the current thread
     *
     * @return an HttpResponse object, with the response object set to the generic response type
     * from the {@link ResponseHandler}
     * @throws IOException
     */
    @WorkerThread
    private HttpResponse<V> execute() throws IOException {
        final HttpResponse<V> httpResponse = performRequest();

        if (this.responseHandler != null) {
            try {
                // Only 2xx codes whose body was read count as success, and everything else goes to
                // onError.
                if (httpResponse.statusCode >= HttpURLConnection.HTTP_OK && httpResponse.statusCode < HttpURLConnection.HTTP_MULT_CHOICE && httpResponse.errorMessage == null) {
                    responseHandler.onSuccess(httpResponse.statusCode, httpResponse.headers, httpResponse.response);
                } else {
                    responseHandler.onError(httpResponse.statusCode, httpResponse.headers, httpResponse.errorMessage, new Exception("Request was not successful"));
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG + " - An error occurred, aborting the request... - " + e.getMessage(), e);

                // An exception from onSuccess or onError leads to another onError call with 404
                // and empty headers.
                responseHandler.onError(HttpURLConnection.HTTP_NOT_FOUND, Collections.<String, List<String>>emptyMap(),
                        "Error retrieving network response",
                        e);
            }
        }

        return httpResponse;
    }

    @NonNull
    private HttpResponse<V> performRequest() throws IOException {
        // A null URL, from a malformed address in HttpClient, returns an empty response without
        // opening a connection.
        if (url != null) {
            InputStream inputStream = null;
            final HttpResponse.Builder<V> responseBuilder = new HttpResponse.Builder<>();

            try {
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 60 seconds.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);

                // Add user agent
                if (userAgentProvider != null) {
                    final String userAgent = userAgentProvider.getUserAgent();
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                }

                // Add request content type
                if (!TextUtils.isEmpty(contentType)) {
                    connection.setRequestProperty("Content-Type", contentType);
                }

                // Add all custom defined headers
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // addRequestProperty appends rather than replaces, so a custom User-Agent or
                    // Content-Type is sent next to the values set above. Null values are sent as
                    // empty strings.
                    connection.addRequestProperty(h.getKey(), h.getValue() != null ? h.getValue(): "");
                }

                // Add all cookies
                final String host = url.getHost();
                if (useCookies) {
                    final CookieManager cookieManager = CookieManager.getInstance();
                    // Cookies are looked up by host, while storeCookies saves them under the full
                    // URL.
                    final String cookie = cookieManager.getCookie(host);
                    if (!TextUtils.isEmpty(cookie)) {
                        connection.addRequestProperty("Cookie", cookie);
                    }
                }

                // If the fixed body was provided, add it to the outputstream and update the request method
                if (!TextUtils.isEmpty(body)) {
                    // setDoOutput must come before getOutputStream, or the body cannot be written.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // The body is written as UTF-8, so the length is counted in encoded bytes
                    connection.setFixedLengthStreamingMode(body.getBytes("UTF-8").length);

                    final OutputStream out = connection.getOutputStream();
                    final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

                    try {
                        writer.write(body);
                    } finally {
                        // Closing the writer flushes its buffer. Otherwise fewer bytes than the
                        // fixed length would reach the stream.
                        writer.close();
                        out.close();
                    }
                }

                // This call sends the request if it has not been sent yet, which for a GET is
                // here.
                final Map<String, List<String>> headerFields = connection.getHeaderFields();

                // Add all cookies to the CookieManager
                if (useCookies) {
                    List<String> cookies = new ArrayList<>();
                    // Add cookies
                    cookies.addAll(getHeaderValues(headerFields, "Set-Cookie"));
                    cookies.addAll(getHeaderValues(headerFields, "Set-Cookie2"));

                    storeCookies(url, cookies);
                }

                // Populate the first part of the response object with the response status and headers
                responseBuilder.statusCode = connection.getResponseCode();
                responseBuilder.headers = headerFields;

                // Without a handler, the body is never read before disconnecting.
                if (responseHandler != null) {
                    // If the response is GZipped, make sure to put a GZipInputStream so it can be
                    // decompressed when read
                    final List<String> contentEncoding = getHeaderValues(headerFields, "Content-Encoding");
                    if (contentEncoding.contains("gzip")) {
                        // Setting Accept-Encoding explicitly stops HttpURLConnection from
                        // decompressing by itself, so gzip is unwrapped here. The match needs a
                        // header value of exactly "gzip".
                        inputStream = new GZIPInputStream(connection.getInputStream());
                    } else {
                        // For statuses of 400 and above this throws, and the catch below reads the
                        // error stream.
                        inputStream = connection.getInputStream();
                    }

                    responseBuilder.response = responseHandler.process(inputStream);
                }

            } catch (Exception e) {
                Logger.error(LOG_TAG + " - There was an error with the connection - " + e.getMessage(), e);
                // The failure's text, replaced below by an error body when there is one, so a 2xx
                // whose body failed goes to onError.
                responseBuilder.errorMessage = e.toString();

                if (connection != null) {
                    final InputStream errorStream = connection.getErrorStream();

                    if (errorStream != null) {
                        try {
                            responseBuilder.errorMessage = IOUtils.readString(errorStream);
                        } catch (IOException ex) {
                            responseBuilder.errorMessage = ex.getMessage();
                        } finally {
                            errorStream.close();
                        }
                    }
                } else {
                    // A null connection means openConnection itself failed, so no server status
                    // exists.
                    responseBuilder.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    responseBuilder.errorMessage = "Unknown error";
                }

            } finally {
                // The stream is closed before disconnect releases the connection.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return responseBuilder.build();
        }

        return new HttpResponse.Builder<V>().build();
    }

    @NonNull
    private static List<String> getHeaderValues(@NonNull Map<String, List<String>> headers, String key) {
        // Header names are matched ignoring case, as servers may send "Content-encoding".
        List<String> list = null;
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            if (key.equalsIgnoreCase(h.getKey())) {
                list = h.getValue();
            }
        }
        // A missing header gives an empty list, so callers can use addAll and contains without
        // null checks.
        return list == null ? Collections.<String>emptyList() : list;
    }

    private static void storeCookies(@NonNull URL url, @NonNull List<String> cookies) {
        final CookieManager cookieManager = CookieManager.getInstance();
        for (String c : cookies) {
            cookieManager.setCookie(url.toString(), c);
        }

        // From API 21 on, flush() persists cookies. Older versions need CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    @WorkerThread
    public final HttpResponse<V> call() throws Exception {
        return execute();
    }

    /**
     * Creates a new HttpRequest with the information provided in the Builder.
     * <p>
     * Note: Use {@link HttpRequest.Builder} to create a new object
     */
    private HttpRequest(@NonNull Builder<V> builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.headers = builder.headers;
        this.responseHandler = builder.responseHandler;
        this.useCookies = builder.useCookies;
        this.userAgentProvider = builder.userAgentProvider;
    }

    /**
     * Creates {@link HttpRequest} objects.
     */
    public final static class Builder<T> {

        final URL url;

        String body;
        String contentType;
        Map<String, String> headers = new HashMap<>();
        ResponseHandler<T> responseHandler;
        boolean useCookies = false;
        UserAgentProvider userAgentProvider;

        Builder(@Nullable URL url) {
            this.url = url;
        }

        final Builder<T> addHeader(@NonNull String key, String value) {
            // Null or empty keys are ignored silently.
            if (!TextUtils.isEmpty(key)) {
                headers.put(key, value);
            }
            return this;
        }

        final HttpRequest<T> build() {
            return new HttpRequest<T>(this);
        }

    }

}
