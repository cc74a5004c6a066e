// Stand-in for the app's API server (not the real service): answers by method and by its own files in
// stubs/data, and knows none of the app's paths or parameter names.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST (any path): records the urlencoded form fields as the device registration and returns the app
 * configuration (data/app.json with data/meta_data.json as its meta_data string). GET of a path whose
 * last segment names a file in data/images: that image. Any other GET: the category list
 * (data/categories.json). "{base}" in the JSON files becomes this server's base URL.
 */
public class ApiServer {

    private final HttpServer server;
    private final File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
    private volatile Map<String, String> lastRegistration = Collections.emptyMap();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of the last POST, in arrival order. */
    public Map<String, String> lastRegistration() {
        return lastRegistration;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                lastRegistration = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject app = JsonParser.parseString(readJson("app.json")).getAsJsonObject();
                app.addProperty("meta_data", readJson("meta_data.json"));
                reply(exchange, "application/json; charset=utf-8", app.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            File image = new File(new File(dataDir, "images"), path.substring(path.lastIndexOf('/') + 1));
            if (image.getName().endsWith(".png") && image.isFile()) {
                reply(exchange, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                reply(exchange, "application/json; charset=utf-8", readJson("categories.json").getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private String readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", baseUrl());
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return Collections.unmodifiableMap(fields);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves on args[0] (default 8080) until killed. */
    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(apiServer.baseUrl());
    }
}
