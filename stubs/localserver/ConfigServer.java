// Stand-in for the remote config server behind https://config.example (outside service): answers ConfigPoller's protocol on 127.0.0.1:443.
package localserver;

import app.config.BuildInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The request body is the AES/CBC/PKCS5 encryption (key and IV from app.config.BuildInfo) of the
 * gzipped JSON {"path":"config/v3/get","body":{"moduleid":...,...}}. The answer is the encryption of
 * {"status":"success","data":{...},"server_time":ms,"version":...}, or of a "fail" status with a msg
 * when the module is not in the data file. The data file ({"version":...,"modules":{id:{...}}}) is
 * read on every request from the path in system property config.server.data.
 */
public final class ConfigServer {
    public static final String DATA_PROPERTY = "config.server.data";
    public static final String DEFAULT_DATA = "stubs/localserver/config-data.json";
    // Kept in the system properties so that copies of this class in other class loaders (each
    // Robolectric sandbox loads its own) see that port 443 is already served.
    private static final String STARTED_PROPERTY = "config.server.started";

    private ConfigServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED_PROPERTY) != null) {
                return;
            }
            String keystore = System.getProperty("config.server.keystore");
            if (keystore == null) {
                throw new IllegalStateException("system property config.server.keystore (PKCS12 key for config.example) is not set");
            }
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", ConfigServer::handle);
            // Started from a daemon thread so that the dispatcher thread it creates is a daemon too
            // and does not keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED_PROPERTY, "true");
        }
    }

    /** Points the server at another data file; null goes back to the default one. */
    public static void setDataFile(String path) {
        if (path == null) {
            System.clearProperty(DATA_PROPERTY);
        } else {
            System.setProperty(DATA_PROPERTY, path);
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            byte[] response;
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JsonObject request = JsonParser.parseString(new String(gunzip(aes(Cipher.DECRYPT_MODE, body)), StandardCharsets.UTF_8)).getAsJsonObject();
                response = aes(Cipher.ENCRYPT_MODE, answer(request).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Not a request of this protocol (wrong key, not gzip, not JSON).
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(JsonObject request) throws Exception {
        String dataPath = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        JsonObject file = JsonParser.parseString(Files.readString(Paths.get(dataPath))).getAsJsonObject();
        JsonObject modules = file.getAsJsonObject("modules");

        JsonObject answer = new JsonObject();
        JsonObject body = request.getAsJsonObject("body");
        JsonElement moduleId = body == null ? null : body.get("moduleid");
        JsonElement data = moduleId == null ? null : modules.get(moduleId.getAsString());
        if (!"config/v3/get".equals(request.get("path").getAsString())) {
            answer.addProperty("status", "fail");
            answer.addProperty("msg", "unknown path " + request.get("path").getAsString());
        } else if (data == null || !data.isJsonObject()) {
            answer.addProperty("status", "fail");
            answer.addProperty("msg", "unknown moduleid " + (moduleId == null ? "(none)" : moduleId.getAsString()));
        } else {
            answer.addProperty("status", "success");
            answer.add("data", data);
        }
        answer.addProperty("server_time", System.currentTimeMillis());
        answer.addProperty("version", file.get("version").getAsString());
        return answer;
    }

    /** Encrypts or decrypts with the protocol's key and IV. */
    public static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(BuildInfo.configAesKey), "AES"),
                new IvParameterSpec(HexFormat.of().parseHex(BuildInfo.configAesIv)));
        return cipher.doFinal(data);
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
