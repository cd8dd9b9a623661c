package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.net.InetSocketAddress;

/**
 * Replacement for the app's user record service, not the real one: "/v3/user/" answers the signed-in
 * account (from {@link AccountRoutes}) with its invitation link on this server and its default
 * settings, the protocol and the location that stubs/backend/data/locations.json names under
 * "defaults", taken from the same catalogue.
 */
final class UserRoutes implements BackendServer.Route {
    private final AccountRoutes accounts;
    private final JsonObject data;

    UserRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
        data = JsonParser.parseString(BackendServer.dataFile("locations.json")).getAsJsonObject();
    }

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!path.equals("/v3/user/")) return null;
        AccountRoutes.Account account = accounts.accountFor(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return new BackendServer.Response(401, "{\"success\":false,\"data\":null,\"errors\":[{\"name\":\"token\","
                    + "\"message\":\"Authentication credentials were not provided or have expired.\",\"status\":401}]}");
        }
        JsonObject user = new JsonObject();
        int id = account.email.hashCode() & 0x7fffffff;
        user.addProperty("id", id);
        user.addProperty("username", account.email);
        user.addProperty("email", account.email);
        user.addProperty("status", 1);
        user.addProperty("confirm", 1);
        // The account's invitation link on this server's base URL.
        InetSocketAddress server = exchange.getLocalAddress();
        user.addProperty("shareUrl", "http://" + server.getHostString() + ":" + server.getPort() + "/share/" + id);
        user.add("default", defaults());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", user);
        answer.add("errors", new JsonArray());
        return new BackendServer.Response(200, answer.toString());
    }

    /** The default protocol and the catalogue's record of the default region, as a LocationData. */
    private JsonObject defaults() {
        JsonObject wanted = data.getAsJsonObject("defaults");
        String region = wanted.get("region").getAsString();
        JsonArray locations = data.getAsJsonArray("locations");
        JsonObject location = new JsonObject();
        for (int i = 0; i < locations.size(); i++) {
            JsonObject entry = locations.get(i).getAsJsonObject();
            if (!entry.get("region").getAsString().equals(region)) continue;
            location.addProperty("id", i + 1);
            location.addProperty("region", region);
            // Named as the location list names it: its country, with the city as description.
            location.addProperty("name", countryName(entry.get("countryCode").getAsString()));
            location.addProperty("description", entry.get("name").getAsString());
            location.addProperty("priority", 0);
            location.addProperty("countryCode", entry.get("countryCode").getAsString());
            location.add("type", entry.get("type"));
            location.addProperty("latitude", "");
            location.addProperty("longitude", "");
            location.addProperty("networkLoad", "");
            location.addProperty("favorite", false);
        }
        JsonObject settings = new JsonObject();
        settings.add("protocol", wanted.get("protocol"));
        settings.add("location", location);
        return settings;
    }

    private String countryName(String code) {
        for (com.google.gson.JsonElement country : data.getAsJsonArray("countries")) {
            if (country.getAsJsonObject().get("code").getAsString().equals(code)) return country.getAsJsonObject().get("name").getAsString();
        }
        return code;
    }
}
