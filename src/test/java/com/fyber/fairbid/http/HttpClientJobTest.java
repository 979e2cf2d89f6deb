/*
 * Runs FairBid's HttpClient against a real loopback HttpServer with three paths: a gzipped echo
 * that sets a cookie, a 200 with a non-JSON body, and a 404. handler() parses bodies as JSON and
 * records each onSuccess or onError call in outcomes, so tests check both the returned
 * HttpResponse and which callback ran. The last test checks UrlUtils' URL building and header
 * flattening on their own.
 */
package com.fyber.fairbid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.net.UrlUtils;
import com.fyber.fairbid.net.body.RequestBody;
import com.fyber.fairbid.net.response.HttpResponse;
import com.fyber.fairbid.net.response.ResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpClientJobTest {
    private HttpServer server;
    /**
     * Filled in once the server has started and its port is known.
     */
    private String base;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> outcomes = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /echo answers, gzipped, with what it received and sets a cookie; /notjson is a 200 with a
        // text body; /missing is a 404 with a text body.
        server.createContext("/echo", exchange -> {
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                echo.put("query", exchange.getRequestURI().getQuery());
                echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                echo.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                echo.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so zipped.size() is read only after the
            // stream is complete.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(echo.toString().getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc");
            // The exact body length is sent as the content length.
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.createContext("/notjson", exchange -> {
            byte[] text = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            byte[] text = "no such thing".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ResponseHandler<JSONObject> handler() {
        return new ResponseHandler<JSONObject>() {
            @Override
            public JSONObject process(InputStream in) throws Exception {
                // Reads the whole body; non-JSON throws JSONException, which the client sends to
                // onError.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject response) {
                outcomes.add("success " + statusCode);
            }

            @Override
            public void onError(int statusCode, Map<String, List<String>> headers, String errorMessage, Exception e) {
                outcomes.add("error " + statusCode + " " + errorMessage);
            }
        };
    }

    @Test
    public void getAndPostSendParamsBodyAndCookieAndReadGzip() throws Exception {
        HttpClient.RequestBuilder<JSONObject> get = HttpClient.<JSONObject>newRequest(base + "/echo").setResponseHandler(handler());
        // Only params are set and there is no body, so the request goes out as a GET.
        get.params = Collections.singletonMap("a", "b c");
        HttpResponse<JSONObject> first = get.build().call();

        assertEquals(200, first.statusCode);
        assertEquals("GET", first.response.getString("method"));
        // getQuery returns the decoded query, so the space appears here whatever encoding was used
        // on the wire.
        assertEquals("a=b c", first.response.getString("query"));

        // Setting a JSON body turns the request into a POST with a JSON content type.
        HttpResponse<JSONObject> second = HttpClient.<JSONObject>newRequest(base + "/echo")
                .setResponseHandler(handler())
                .setBody(new RequestBody(new JSONObject().put("k", 1)))
                .build().call();

        assertEquals("POST", second.response.getString("method"));
        assertEquals("{\"k\":1}", second.response.getString("body"));
        assertEquals("application/json; charset=UTF-8", second.response.getString("contentType"));
        // The cookie set by the first response is sent with the second, separately built request,
        // so cookies persist between requests.
        assertEquals("sid=abc", second.response.getString("cookie"));
        // onSuccess ran once per call.
        assertEquals(Arrays.asList("success 200", "success 200"), outcomes);
    }

    @Test
    public void errorStatusAndUnreadableBodyGoToOnError() throws Exception {
        HttpResponse<JSONObject> response = HttpClient.<JSONObject>newRequest(base + "/missing")
                .setResponseHandler(handler()).build().call();

        assertEquals(404, response.statusCode);
        // On an error status the response is null and the body text becomes the error message.
        assertNull(response.response);
        assertEquals("no such thing", response.errorMessage);
        assertEquals(Collections.singletonList("error 404 no such thing"), outcomes);

        // A 200 whose body the handler cannot read is an error too.
        outcomes.clear();
        HttpClient.<JSONObject>newRequest(base + "/notjson").setResponseHandler(handler()).build().call();
        assertEquals(1, outcomes.size());
        // The message starts with the exception's class name, with the status still 200.
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("error 200 org.json.JSONException"));
    }

    @Test
    public void urlUtilsAddSchemeAndParamsAndFlattenHeaders() throws Exception {
        // A scheme-relative URL gets the given scheme, and the space in the param becomes %20.
        assertEquals("https://host.test/p?q=1%202",
                UrlUtils.buildUrl("//host.test/p", Collections.singletonMap("q", "1 2"), "https").toString());
        // An existing scheme is kept, and an empty map adds no "?".
        assertEquals("http://host.test/p",
                UrlUtils.buildUrl("http://host.test/p", Collections.<String, String>emptyMap(), "https").toString());

        Map<String, List<String>> headers = new HashMap<>();
        // The null key, which holds the status line, is dropped; several values are joined with a
        // comma and no space.
        headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
        headers.put("Vary", Arrays.asList("a", "b"));
        assertEquals(Collections.singletonMap("Vary", "a,b"), UrlUtils.flattenHeaders(headers));
    }
}
