/*
 * Exercises ConfigLoader end to end under Robolectric: a load succeeds against ConfigServer, fails
 * when the served data lacks the requested module, and fails when an ad-hoc server answers
 * "success" without data. Recorder captures the listener's lifecycle calls and analytics events,
 * and load() drives the main looper until a success or failure sets its result. Each test checks
 * the exact order of lifecycle steps as well as the final payload or error message.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import localserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderServerTest {

    /**
     * The lists are thread-safe and result is volatile, so writes made from any thread are seen by
     * the polling loop in load().
     */
    private static class Recorder implements ConfigListener {
        final List<String> steps = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Null until configSuccess or configFail runs; load() stops waiting as soon as it is set.
         */
        volatile String result;

        public void configStart() { steps.add("start"); }
        public void configSuccess(String json) { steps.add("success"); result = json; }
        public void configFail(String message) { steps.add("fail"); result = message; }
        public void event(String type, Map<String, Object> params) { events.add(type); }
    }

    @Before
    public void startServer() throws Exception {
        ConfigServer.start();
    }

    private Recorder load(String module) throws Exception {
        return load("https://config.example", module);
    }

    private Recorder load(String url, String module) throws Exception {
        Recorder recorder = new Recorder();
        // start() returns at once; the outcome arrives later through the recorder, with
        // main-looper posts delivered by the loop below.
        new ConfigLoader(RuntimeEnvironment.getApplication(), url, "G_merge_car_200306", module, 5, "1.0.5", 5 * 60 * 1000, recorder).start();
        // If the 30-second deadline passes, result stays null and the step assertions fail.
        long deadline = System.currentTimeMillis() + 30000;
        while (recorder.result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return recorder;
    }

    @Test
    public void loadsTheNamedConfigFromTheServer() throws Exception {
        Recorder recorder = load("noti");

        // Exactly one start and one success, with no retry or duplicate callback.
        assertEquals(Arrays.asList("start", "success"), recorder.steps);
        assertTrue(recorder.events.contains("prepare_load_config_noti_succ"));
        JSONObject data = new JSONObject(recorder.result);
        assertEquals("5,30", data.getJSONObject("coin").getString("leaveGameMinute"));
        // A successful load also stores the served version, which DeviceUtils reads back.
        assertEquals("3.0.1", DeviceUtils.getConfigVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void moduleMissingFromTheDataFileEndsInConfigFail() throws Exception {
        File data = File.createTempFile("config-data", ".json");
        // The data holds only referer_yes, so a request for noti finds no module.
        Files.writeString(data.toPath(), "{\"version\":\"1\",\"modules\":{\"referer_yes\":{\"enable\":false}}}");
        ConfigServer.setDataFile(data.getPath());
        try {
            Recorder recorder = load("noti");

            assertEquals(Arrays.asList("start", "fail"), recorder.steps);
            assertTrue(recorder.events.contains("prepare_load_config_noti_fail"));
            // Failures reach the listener as "notcatch:status=<status> msg=<msg>", passing on the
            // server's status and message.
            assertEquals("notcatch:status=fail msg=unknown moduleid noti", recorder.result);
        } finally {
            ConfigServer.setDataFile(null);
            data.delete();
        }
    }

    @Test
    public void successWithoutDataEndsInConfigFail() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Encrypted with the same routine ConfigServer uses, so the loader can decrypt it;
                // the body has a status and a version but no data.
                byte[] body = ConfigServer.aes(Cipher.ENCRYPT_MODE, "{\"status\":\"success\",\"version\":\"1\"}".getBytes());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        try {
            Recorder recorder = load("http://127.0.0.1:" + server.getAddress().getPort() + "/", "noti");

            assertEquals(Arrays.asList("start", "fail"), recorder.steps);
            // The server sent no message, so msg is empty.
            assertEquals("notcatch:status=success msg=", recorder.result);
        } finally {
            server.stop(0);
        }
    }
}
