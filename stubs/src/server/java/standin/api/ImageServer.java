// Stand-in for the app's image server (BuildConfig.IMAGE_SERVER_URL and the image host of
// MyServerImage, port 9117), which cannot be had. It serves the images the API server keeps,
// by id, to requests that carry a valid token: GET /api=load_img&token=..&img_id=..&img_kind=..
// Uploads (api=upl_img) go to the API server's AccountApi, which answers them in JSON.
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ImageServer {
    public static final int PORT = 9117;

    private final ApiServer api;
    private HttpServer server;

    private ImageServer(ApiServer api) {
        this.api = api;
    }

    public static ImageServer start(int port, ApiServer api) throws IOException {
        ImageServer images = new ImageServer(api);
        images.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        images.server.createContext("/", images::exchange);
        images.server.start();
        return images;
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawPath().substring(1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if ("upl_img".equals(query.get("api"))) {
            byte[] posted = exchange.getRequestBody().readAllBytes();
            byte[] reply;
            synchronized (api) {
                reply = api.account.upload(query, posted).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, reply);
            return;
        }
        byte[] image = null;
        synchronized (api) {
            if ("load_img".equals(query.get("api")) && api.byToken.containsKey(query.get("token"))) {
                image = api.images.get(query.get("img_id"));
            }
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, image);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
