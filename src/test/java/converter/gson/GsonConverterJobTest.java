/*
 * Checks that Retrofit with GsonConverterFactory writes a request body as JSON and parses the JSON
 * reply into the same class. A JDK HttpServer bound to loopback on port 0, so that a free port is
 * chosen, records the request's Content-Type and body and replies with a fixed pet. The test then
 * compares what was sent and what was parsed.
 */
package converter.gson;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GsonConverterJobTest {

    static class Pet {
        String name;
        int age;

        Pet(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    interface PetService {
        @POST("pets")
        Call<Pet> add(@Body Pet pet);
    }

    @Test
    public void retrofitWritesAndReadsJsonBodies() throws Exception {
        // Slot 0 holds the request Content-Type and slot 1 holds the body. The handler fills them,
        // and they are read after execute returns.
        final String[] received = new String[2];
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pets", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            final byte[] answer = "{\"name\":\"Rex\",\"age\":3}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The content length is the byte count of the UTF-8 answer.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            final PetService service = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(PetService.class);

            final Pet answer = service.add(new Pet("Tom", 2)).execute().body();

            // The converter sends the JSON media type with an explicit UTF-8 charset.
            assertEquals("application/json; charset=UTF-8", received[0]);
            // Fields are written in declaration order, name then age.
            assertEquals("{\"name\":\"Tom\",\"age\":2}", received[1]);
            assertEquals("Rex", answer.name);
            assertEquals(3, answer.age);
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
