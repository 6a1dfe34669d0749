package subtitleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stands in for the online subtitle service the player downloads from (it can't be had here): a
 * small HTTP server on this machine that answers GET /subtitles?name=NAME with the .srt file in
 * its folder whose name is NAME's base name (NAME without its extension), or 404.
 * Start: java -cp target/classes subtitleserver.SubtitleServer PORT FOLDER
 */
public class SubtitleServer {

    private final HttpServer server;
    private final File folder;

    public SubtitleServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/subtitles", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        File file = null;
        if (name != null && !name.contains("/")) {
            int dot = name.lastIndexOf('.');
            file = new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".srt");
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/x-subrip");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SubtitleServer server = new SubtitleServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Subtitle server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
