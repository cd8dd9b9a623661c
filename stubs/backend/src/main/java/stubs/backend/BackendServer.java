package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the app's backend, not the real service: a small HTTP server on 127.0.0.1
 * that answers the app's requests from the data it holds. Each part registers its routes in
 * {@link #routes()}; a route is a path prefix and a handler.
 */
public final class BackendServer implements AutoCloseable {

    /** Answers one request; returns null to pass it on to the next route. */
    public interface Route {
        Response handle(String method, String path, String query, String body, HttpExchange exchange) throws IOException;
    }

    /** A response: status code and JSON body (or the bytes of a file). */
    public static final class Response {
        public final int status;
        public final String body;
        final byte[] bytes;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
        }

        Response(int status, byte[] bytes) {
            this.status = status;
            this.body = "";
            this.bytes = bytes;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = routes();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Dispatcher());
        server.start();
    }

    /** The data file stubs/backend/data/[name] that a route answers from. */
    static String dataFile(String name) {
        try {
            return Files.readString(Path.of("stubs/backend/data", name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("data file missing: " + name, e);
        }
    }

    /** The base URL that the app's setting points at, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static List<Route> routes() {
        List<Route> list = new ArrayList<>();
        list.add(new AntivirusCloudRoutes()); // first: the accounts' route reads every body as JSON, its uploads are not
        AccountRoutes accounts = new AccountRoutes();
        list.add(accounts);
        list.add(new LocationRoutes());
        list.add(new SubscriptionRoutes(accounts));
        list.add(new VpnRoutes());
        list.add(new UserRoutes(accounts));
        list.add(new ChatRoutes(accounts));
        list.add(new HelpCenterRoutes());
        list.add(new MessagingRoutes());
        list.add(new VersionRoutes());
        list.add(new AntivirusUpdateRoutes());
        return list;
    }

    /** The route of the given class, for a test to look at the state it holds. */
    public <T extends Route> T route(Class<T> type) {
        for (Route route : routes) if (type.isInstance(route)) return type.cast(route);
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            Response response = null;
            for (Route route : routes) {
                response = route.handle(method, path, query, body, exchange);
                if (response != null) break;
            }
            if (response == null) response = new Response(404, "{\"error\":\"not found\"}");
            byte[] bytes = response.bytes;
            if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
