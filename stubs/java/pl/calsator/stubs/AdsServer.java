/*
 * Stand-in for the house-ads server that mobile/ads/CalsatorAds.java downloads from: it GETs
 * R.string.calsator_ads_url + "index.json" (an array of {title, url, image}) and then
 * R.string.calsator_ads_url + image for up to three ads.
 */
package pl.calsator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Serves the files of one folder (index.json and the ad images) over plain HTTP on loopback.
 */
public class AdsServer {

    private final int port;
    private final File folder;
    private HttpServer server;

    /**
     * @param port   port to listen on (loopback only)
     * @param folder the folder to serve
     */
    public AdsServer(int port, String folder) {
        this.port = port;
        this.folder = new File(folder);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath()
                .replace("+", "%2B"), "UTF-8");
        File file = new File(folder, name).getCanonicalFile();
        byte[] out;
        int status = 200;
        if (exchange.getRequestMethod().equals("GET") && file.isFile()
                && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            out = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        } else {
            status = 404;
            out = "{\"message\":\"Nie znaleziono pliku\",\"code\":404}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
