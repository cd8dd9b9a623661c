package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement for the backend's version check: answers api/v2/version/latest/ with the latest
 * version it holds (a test may set a newer one).
 */
public final class VersionRoutes implements BackendServer.Route {

    private int version = 0;
    private String semver = "0.0.0";
    private int update = 0;
    private final java.util.List<String> hostsAsked = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The hosts that the checks named (the Host header, as through a proxy), in order. */
    public java.util.List<String> hostsAsked() {
        return hostsAsked;
    }

    /** The latest version that the route answers from now on. */
    public void setLatest(int version, String semver, int update) {
        this.version = version;
        this.semver = semver;
        this.update = update;
    }

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!"POST".equals(method) || !path.equals("/api/v2/version/latest/")) return null;
        hostsAsked.add(exchange.getRequestHeaders().getFirst("Host"));
        JsonObject data = new JsonObject();
        data.addProperty("semver", semver);
        data.addProperty("version", version);
        data.addProperty("update", update);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        answer.add("errors", new com.google.gson.JsonArray());
        return new BackendServer.Response(200, answer.toString());
    }
}
