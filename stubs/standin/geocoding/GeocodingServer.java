// Stand-in for the geocoding web API behind pincode.ApiGeoCoding: a small local HTTP server (JDK
// com.sun.net.httpserver) on 127.0.0.1 that answers GET json?address=PIN in the API's JSON shape
// (status, results[].formatted_address, results[].address_components[].long_name/types) from the
// pincodes in pincodes.txt next to it; an unknown address gets ZERO_RESULTS. Tests start it and set
// the system property "geocoding.url" to url().
package standin.geocoding;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GeocodingServer {
    private final HttpServer server;
    private final Map<String, String[]> pincodes = new HashMap<>();

    private GeocodingServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeocodingServer.class.getResourceAsStream("pincodes.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                pincodes.put(f[0], f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static GeocodingServer start() throws IOException {
        return new GeocodingServer();
    }

    /** The base URL to give the app (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String address = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Only address is read; the key and other parameters the real API takes are
                // ignored, so REQUEST_DENIED is never returned.
                if (pair.startsWith("address=")) address = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        // Matches only an exact pincode from the file after trimming, not free-text addresses as
        // the real API does.
        String[] f = address == null ? null : pincodes.get(address.trim());
        if (f != null) {
            JsonArray components = new JsonArray();
            components.add(component(f[0], "postal_code"));
            components.add(component(f[1], "administrative_area_level_2", "political"));
            components.add(component(f[2], "administrative_area_level_1", "political"));
            components.add(component("India", "country", "political"));
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", f[3]);
            results.add(result);
        }
        body.add("results", results);
        // A missing address also gives ZERO_RESULTS here, where the real API answers
        // INVALID_REQUEST.
        body.addProperty("status", f != null ? "OK" : "ZERO_RESULTS");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject component(String longName, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        c.add("types", t);
        return c;
    }
}
