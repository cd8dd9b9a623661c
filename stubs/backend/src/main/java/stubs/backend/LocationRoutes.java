package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement for the location service, the public-IP echo and the geo lookup the app asks:
 * the location catalogue (categories, countries, cities and their tree) comes from
 * stubs/backend/data/locations.json; "/" answers the caller's own address and
 * "/json" the geo record the data file holds for that address.
 */
final class LocationRoutes implements BackendServer.Route {

    private final JsonObject data;

    LocationRoutes() {
        data = JsonParser.parseString(BackendServer.dataFile("locations.json")).getAsJsonObject();
    }

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!"GET".equals(method)) return null;
        switch (path) {
            case "/api/v2/location/":
                // Any caller's: the app asks with the stored token, an empty one for a user who has no account.
                return catalogue();
            case "/":
                // As a JSON string: the app's REST layer reads every answer as JSON.
                return new BackendServer.Response(200, "\"" + callerIp(exchange) + "\"");
            case "/json":
                return new BackendServer.Response(200, geo(callerIp(exchange)).toString());
            default:
                return null;
        }
    }

    private BackendServer.Response catalogue() {
        JsonObject answer = new JsonObject();
        JsonObject catalogue = new JsonObject();
        for (String key : new String[] {"categories", "countries", "locations", "items"}) {
            catalogue.add(key, data.get(key).deepCopy());
        }
        answer.addProperty("success", true);
        answer.add("data", catalogue);
        answer.add("errors", new JsonArray());
        return new BackendServer.Response(200, answer.toString());
    }

    private JsonObject geo(String ip) {
        JsonObject record = new JsonObject();
        record.addProperty("ip", ip);
        for (JsonElement entry : data.getAsJsonArray("ipGeo")) {
            JsonObject geo = entry.getAsJsonObject();
            if (ip.startsWith(geo.get("prefix").getAsString())) {
                for (String key : new String[] {"city", "region", "country", "loc", "org", "postal"}) {
                    record.add(key, geo.get(key));
                }
                break;
            }
        }
        return record;
    }

    private static String callerIp(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }
}
