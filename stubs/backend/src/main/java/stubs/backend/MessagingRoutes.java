package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the support chat's conversation service, not the real one (and no agent): each
 * messaging user's conversations ({@code /sc/v2/users/<user>/conversations}, listed or created) and
 * each conversation's messages ({@code /sc/v2/conversations/<id>/messages}, listed or sent), kept as
 * they were sent, oldest first.
 */
public final class MessagingRoutes implements BackendServer.Route {
    private static final String USERS = "/sc/v2/users/";
    private static final String CONVERSATIONS = "/sc/v2/conversations/";
    /** Conversation ids of each messaging user. */
    private final Map<String, List<String>> conversations = new LinkedHashMap<>();
    /** Each conversation's messages, oldest first. */
    private final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();

    @Override
    public synchronized BackendServer.Response handle(String method, String path, String query, String body,
                                                      HttpExchange exchange) {
        // No request here checks credentials or an author, and any user path is accepted, while
        // the real conversation service requires authentication.
        if (path.startsWith(USERS) && path.endsWith("/conversations")) {
            String user = path.substring(USERS.length(), path.length() - "/conversations".length());
            List<String> ids = conversations.computeIfAbsent(user, u -> new ArrayList<>());
            if ("POST".equals(method)) {
                String id = UUID.randomUUID().toString();
                ids.add(id);
                messages.put(id, new ArrayList<>());
                return new BackendServer.Response(201, "{\"conversation\":" + conversation(id, user) + "}");
            }
            JsonArray list = new JsonArray();
            for (String id : ids) list.add(conversation(id, user));
            return new BackendServer.Response(200, "{\"conversations\":" + list + "}");
        }
        if (!path.startsWith(CONVERSATIONS) || !path.endsWith("/messages")) return null;
        List<JsonObject> list = messages.get(path.substring(CONVERSATIONS.length(), path.length() - "/messages".length()));
        if (list == null) return new BackendServer.Response(404, "{\"error\":\"conversation_not_found\"}");
        if ("POST".equals(method)) {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            JsonObject message = new JsonObject();
            message.addProperty("id", UUID.randomUUID().toString());
            message.addProperty("authorId", sent.get("authorId").getAsString());
            message.addProperty("text", sent.get("text").getAsString());
            message.addProperty("received", System.currentTimeMillis());
            list.add(message);
            return new BackendServer.Response(201, "{\"message\":" + message + "}");
        }
        JsonArray answer = new JsonArray();
        list.forEach(answer::add);
        return new BackendServer.Response(200, "{\"messages\":" + answer + "}");
    }

    private static JsonObject conversation(String id, String user) {
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("userId", user);
        return conversation;
    }
}
