package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the antivirus SDK's protection cloud (not the real service): files/v1/query
 * answers each SHA-256 of the query with the verdict it holds for it; one it holds none for is
 * unknown, and the answer asks for the file at files/v1/upload, which scans the file sent with the
 * signatures of the virus definitions (stubs/backend/data/antivirus-vdf.txt) and keeps the verdict
 * for its SHA-256; api/v1/detection takes the local scanner's detections and answers how many
 * of them name a threat of the definitions. All refuse a request without an API key (401).
 */
final class AntivirusCloudRoutes implements BackendServer.Route {

    private static final int CLEAN = 1;
    private static final int MALWARE = 2;
    /** Seconds that the SDK keeps a verdict, and an unknown file's upload request. */
    private static final long KNOWN_TTL = 86400;
    private static final long PENDING_TTL = 3600;

    /** The threat's name ("" when clean) and category, by the file's SHA-256. */
    private final Map<String, Object[]> verdicts = new ConcurrentHashMap<>();

    @Override
    public BackendServer.Response handle(String method, String path, String query, String body, HttpExchange exchange) {
        if (!"POST".equals(method) || !(path.startsWith("/files/v1/") || path.equals("/api/v1/detection"))) return null;
        String apiKey = exchange.getRequestHeaders().getFirst("X-BRARILIA-APIKEY");
        if (apiKey == null || apiKey.isBlank()) return new BackendServer.Response(401, "{\"error\":\"no API key\"}");
        if (path.equals("/api/v1/detection")) return detections(JsonParser.parseString(body).getAsJsonObject());
        if (path.equals("/files/v1/query")) return query(JsonParser.parseString(body).getAsJsonObject(), exchange);
        if (path.equals("/files/v1/upload") && query != null && query.startsWith("sha256=")) {
            verdicts.put(query.substring("sha256=".length()), scan(body));
            return new BackendServer.Response(200, "{\"status\":\"OK\"}");
        }
        return null;
    }

    private BackendServer.Response query(JsonObject request, HttpExchange exchange) {
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, JsonElement> file : request.getAsJsonObject("sha256").entrySet()) {
            Object[] verdict = verdicts.get(file.getKey());
            JsonObject answer = new JsonObject();
            answer.addProperty("known", verdict != null);
            answer.addProperty("det_name", verdict != null ? (String) verdict[0] : "");
            answer.addProperty("ttl", verdict != null ? KNOWN_TTL : PENDING_TTL);
            answer.addProperty("cat", verdict != null ? (int) verdict[1] : 0);
            answer.addProperty("classification_type", verdict == null ? "unknown" : (int) verdict[1] == CLEAN ? "clean" : "malware");
            answer.addProperty("status", verdict != null ? "OK" : "UPLOAD");
            answer.addProperty("upload_to", verdict != null ? ""
                    : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/v1/upload?sha256=" + file.getKey());
            answers.add(file.getKey(), answer);
        }
        JsonObject response = new JsonObject();
        response.add("sha256", answers);
        response.add("flags", request.get("flags"));
        return new BackendServer.Response(200, response.toString());
    }

    private static BackendServer.Response detections(JsonObject request) {
        int known = 0;
        String definitions = BackendServer.dataFile("antivirus-vdf.txt");
        for (JsonElement detection : request.getAsJsonArray("detections")) {
            if (definitions.contains("\n" + detection.getAsJsonObject().get("name").getAsString() + "\t")) known++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("received", request.getAsJsonArray("detections").size());
        answer.addProperty("known", known);
        return new BackendServer.Response(200, answer.toString());
    }

    /** The first signature whose text the upload holds, else clean. */
    private static Object[] scan(String upload) {
        for (String line : BackendServer.dataFile("antivirus-vdf.txt").split("\n")) {
            if (line.startsWith("#") || !line.contains("\t")) continue;
            String[] signature = line.split("\t", 2);
            if (upload.contains(signature[1])) return new Object[] {signature[0], MALWARE};
        }
        return new Object[] {"", CLEAN};
    }
}
