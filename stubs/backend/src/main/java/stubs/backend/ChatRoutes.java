package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the app's AI chat server, not the real one (and no language model): the chat
 * user of each signed-in account (its client id), the models of stubs/backend/data/chat-models.json,
 * each client's messages with their history pages and deletion, and the reply to a message, made
 * from the message's own words and streamed as server-sent events ({"threadId": the reply's id,
 * "content": a piece of its text} each), which the server keeps in the history too.
 */
public final class ChatRoutes implements BackendServer.Route {
    private static final java.util.Set<String> PATHS = java.util.Set.of("/api/ai-chat/user-info/", "/api/chat/init",
            "/api/v2/chat-completion/model/list", "/api/v2/message/list", "/api/v2/message/delete", "/api/v2/chat-completion/send");
    private final AccountRoutes accounts;
    private final String models;
    /** Client ids of the accounts' chat users, by e-mail. */
    private final Map<String, String> clients = new LinkedHashMap<>();
    /** Each client's messages, oldest first. */
    private final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();

    ChatRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
        models = BackendServer.dataFile("chat-models.json");
    }

    @Override
    public synchronized BackendServer.Response handle(String method, String path, String query, String body,
                                                      HttpExchange exchange) {
        if (!PATHS.contains(path)) return null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String client = exchange.getRequestHeaders().getFirst("x-client-id");
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("/api/ai-chat/user-info/")) return userInfo(accounts.accountFor(authorization));
        // The reply stream is authorised by the account's one-time auth token, the others by its access token.
        boolean send = path.equals("/api/v2/chat-completion/send");
        if (send ? authorization == null || authorization.isEmpty() : accounts.accountFor(authorization) == null) {
            return new BackendServer.Response(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
        }
        if (client == null || !messages.containsKey(client)) {
            return new BackendServer.Response(403, "{\"detail\":\"Unknown client id.\"}");
        }
        switch (path) {
            case "/api/v2/chat-completion/model/list": return new BackendServer.Response(200, "{\"models\":" + models + "}");
            case "/api/v2/message/list": return history(messages.get(client), json);
            case "/api/v2/message/delete":
                messages.get(client).clear();
                return new BackendServer.Response(200, "{\"data\":true}");
            case "/api/v2/chat-completion/send": return reply(messages.get(client), client, json, exchange);
            default: return new BackendServer.Response(200, "{\"data\":true}"); // "/api/chat/init": the client's thread is open
        }
    }

    private BackendServer.Response userInfo(AccountRoutes.Account account) {
        if (account == null) return new BackendServer.Response(401, "{\"success\":false,\"data\":null,\"errors\":[]}");
        String uid = clients.computeIfAbsent(account.email, e -> UUID.randomUUID().toString());
        messages.putIfAbsent(uid, new ArrayList<>());
        JsonObject info = new JsonObject();
        info.addProperty("isPremium", !"free".equals(account.plan));
        info.addProperty("userId", account.email);
        info.addProperty("uid", uid);
        return new BackendServer.Response(200, "{\"success\":true,\"data\":" + info + ",\"errors\":[]}");
    }

    /**
     * One page ("page" from 1, "limit" long) of the messages, its items oldest first as the chat
     * shows them; when "order" is DESC the pages count from the newest (page 1 the latest messages,
     * page 2 those before them), as the chat loads older pages in front of what it shows.
     */
    private BackendServer.Response history(List<JsonObject> all, JsonObject json) {
        boolean newestFirst = "DESC".equalsIgnoreCase(json.has("order") ? json.get("order").getAsString() : "");
        int page = Math.max(1, json.has("page") ? json.get("page").getAsInt() : 1);
        int limit = Math.max(1, json.has("limit") ? json.get("limit").getAsInt() : 20);
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), page * limit);
        if (newestFirst) {
            int end = all.size() - from;
            from = all.size() - to;
            to = end;
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("count", all.size());
        answer.addProperty("page", page);
        answer.addProperty("limit", limit);
        answer.add("items", items);
        return new BackendServer.Response(200, answer.toString());
    }

    /** Keeps the user's message and the reply, and streams the reply word by word as events. */
    private BackendServer.Response reply(List<JsonObject> thread, String client, JsonObject json, HttpExchange exchange) {
        JsonArray sent = json.getAsJsonArray("messages");
        String text = sent == null || sent.isEmpty() ? "" : sent.get(sent.size() - 1).getAsJsonObject().get("content").getAsString();
        if (text.isBlank()) return new BackendServer.Response(400, "{\"detail\":\"The message is empty.\"}");
        thread.add(message(text, "user", client));
        String[] words = text.trim().split("\\s+");
        String answer = "You wrote " + words.length + (words.length == 1 ? " word" : " words") + " (" + text.length()
                + " characters), beginning with \"" + words[0] + "\" and ending with \"" + words[words.length - 1] + "\".";
        JsonObject reply = message(answer, "assistant", client);
        thread.add(reply);
        StringBuilder events = new StringBuilder();
        for (String piece : answer.split("(?<= )")) {
            JsonObject event = new JsonObject();
            event.addProperty("threadId", reply.get("id").getAsString());
            event.addProperty("content", piece);
            events.append("data: ").append(event).append("\n\n");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        return new BackendServer.Response(200, events.toString());
    }

    private static JsonObject message(String text, String from, String client) {
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("message", text);
        message.addProperty("type", "text");
        message.addProperty("from", from);
        message.addProperty("receiver_entity_type", from.equals("user") ? "assistant" : "user");
        message.addProperty("receiver_entity_id", client);
        message.addProperty("sent_at", Instant.now().toString());
        return message;
    }
}
