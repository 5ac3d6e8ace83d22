/*
 * Stand-in for the maker's promotion server, which can't be had: a small HTTP server that serves
 * the app lists, the ad list and their images from the data files beside this one, and issues a
 * token for an app's name. Edit the JSON files to change what it serves.
 */
package promotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every request through one handler: /token/ returns a random UUID per app_name, kept in a
 * concurrent map so a name gets the same token for this object's life; other paths map to files
 * under dataDir, with 404 for paths containing ".." or naming no file.
 */
public class PromotionServer {
    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Serves dataDir on localhost:port: "/a/b/" answers a/b.json, any other path the file itself. */
    public PromotionServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (path.equals("/token/")) {
            String query = exchange.getRequestURI().getRawQuery();
            String app = query == null ? "" : URLDecoder.decode(query.replaceFirst("^app_name=", ""), "UTF-8");
            String token = tokens.computeIfAbsent(app, name -> UUID.randomUUID().toString());
            body = ("{\"token\":\"" + token + "\"}").getBytes("UTF-8");
        } else {
            File file = new File(dataDir, path.endsWith("/") ? path.substring(0, path.length() - 1) + ".json" : path);
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (file.getName().endsWith(".png")) {
                type = "image/png";
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs until the process ends: java promotion.PromotionServer [port] [data dir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/promotion");
        new PromotionServer(dir, port).start();
        System.out.println("Promotion server on http://localhost:" + port + "/, serving " + dir);
    }
}
