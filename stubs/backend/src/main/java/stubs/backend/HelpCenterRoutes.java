package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement for the support help centre's article service: the article list and each article
 * come from stubs/backend/data/help-articles.json.
 */
final class HelpCenterRoutes implements BackendServer.Route {

    private static final String ARTICLES = "/api/v2/help_center/articles";

    private final JsonArray articles = JsonParser.parseString(BackendServer.dataFile("help-articles.json")).getAsJsonArray();

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!"GET".equals(method) || !path.startsWith(ARTICLES)) return null;
        // The whole list comes back in one answer, and the query is ignored, whereas the real
        // article list is split into pages.
        if (path.equals(ARTICLES + ".json")) {
            JsonObject answer = new JsonObject();
            answer.add("articles", articles.deepCopy());
            return new BackendServer.Response(200, answer.toString());
        }
        String id = path.substring(ARTICLES.length()).replaceAll("^/|\\.json$", "");
        for (JsonElement entry : articles) {
            if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject answer = new JsonObject();
                answer.add("article", entry.deepCopy());
                return new BackendServer.Response(200, answer.toString());
            }
        }
        return new BackendServer.Response(404, "{\"error\":\"RecordNotFound\"}");
    }
}
