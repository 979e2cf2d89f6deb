// Stand-in for the FairBid exchange (outside service, not served): answers AuctionAgent's auction POST on 127.0.0.1 from what the request asks.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * The request is the JSON of the SDK's AuctionRequestBuilder: "request" (placement_id, ad_type)
 * and "bidders" (network, placement_id, token, ...). The first bidder wins a programmatic (PMN)
 * auction: headers X-ad-type 12, X-session-id and X-ad-network, and the body
 * {"auction":{"pricing_value":..},"ad":{"markup":..},"pmn":{"pmn_id":..},"impression_url":..,"click_url":..}.
 * No bidder is a 204 no fill; a body that is not an auction request is a 400. The reply is gzipped
 * when the request accepts gzip. Point the SDK at it with -Dfairbid.exchange.endpoint=endpoint().
 */
public final class ExchangeServer {
    /**
     * Every auction clears at this fixed price whatever the bids, where a real exchange prices
     * each auction from its bidders.
     */
    static final double CLEARING_PRICE = 1.0;
    private final HttpServer server;

    private ExchangeServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static ExchangeServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auction", ExchangeServer::handle);
        server.start();
        return new ExchangeServer(server);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auction";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request;
            JsonArray bidders;
            try {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                request = json.getAsJsonObject("request");
                bidders = json.getAsJsonArray("bidders");
                request.get("placement_id").getAsString();
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"error\":\"not an auction request\"}");
                return;
            }
            if (bidders == null || bidders.size() == 0) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            JsonObject winner = bidders.get(0).getAsJsonObject();
            String network = winner.get("network").getAsString();
            String sessionId = UUID.randomUUID().toString();
            String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/track?session=" + sessionId;

            JsonObject auction = new JsonObject();
            auction.addProperty("pricing_value", CLEARING_PRICE);
            auction.addProperty("placement_id", request.get("placement_id").getAsString());
            JsonObject ad = new JsonObject();
            ad.addProperty("markup", "bid:" + network + ":" + stringOf(winner, "placement_id") + ":" + stringOf(winner, "token"));
            JsonObject pmn = new JsonObject();
            pmn.addProperty("pmn_id", network);
            JsonObject answer = new JsonObject();
            answer.add("auction", auction);
            answer.add("ad", ad);
            answer.add("pmn", pmn);
            answer.addProperty("impression_url", base + "&event=impression");
            answer.addProperty("click_url", base + "&event=click");

            exchange.getResponseHeaders().add("X-ad-type", "12");
            exchange.getResponseHeaders().add("X-session-id", sessionId);
            exchange.getResponseHeaders().add("X-ad-network", network);
            reply(exchange, 200, answer.toString());
        } finally {
            exchange.close();
        }
    }

    private static String stringOf(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
