// Stand-in for the ad service the app asks for its weather and news ads: a plain HTTP server on
// 127.0.0.1 that serves the ad-info files and the pages they point to. Not the ad service.
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves the files of the class path folder /adservice/ by their path: Sys/Abo/weather.xml and
 * Sys/Abo/news.xml (one {@code <AD lang time url/>} per language) and the pages under pages/. In
 * the ad-info files, {host} becomes the host and port the request was sent to, so their URLs
 * lead back here. The app reaches it when the system property ads.vendor.example names it.
 */
public class AdServiceStandIn {

    private HttpServer server;

    /** Listens on 127.0.0.1 at the port (0 = a free port) until stop(). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host the app's ad URLs take, as the ads.vendor.example setting: 127.0.0.1:port. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts on the port in args[0] (default 0), prints the host and keeps running. */
    public static void main(String[] args) throws Exception {
        AdServiceStandIn ads = new AdServiceStandIn();
        ads.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(ads.getHost());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (!path.contains("..") && !path.endsWith(".java") && !path.endsWith(".class")) {
            try (InputStream in = AdServiceStandIn.class.getResourceAsStream("/adservice" + path)) {
                body = in == null ? null : in.readAllBytes();
            }
        }
        String type = path.endsWith(".xml") ? "text/xml" : "text/html";
        if (body != null && path.endsWith(".xml")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = new String(body, StandardCharsets.UTF_8).replace("{host}", host != null ? host : getHost())
                    .getBytes(StandardCharsets.UTF_8);
        }
        int status = body != null ? 200 : 404;
        if (body == null) {
            body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
