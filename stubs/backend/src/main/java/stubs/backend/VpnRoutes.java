package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the VPN backend: device registration for the free servers (a token and VPN
 * credentials per device), the credential of a token, the free IKEv2 sets, the server configs per
 * region and protocol from stubs/backend/data/vpn-servers.json with each server's online status,
 * and the WireGuard key registration, which gives each registered key its tunnel address.
 */
public final class VpnRoutes implements BackendServer.Route {

    /** A registered device: its token and the VPN username and password it was given. */
    public static final class Device {
        public final String token = UUID.randomUUID().toString();
        public final String username = "vpn-" + UUID.randomUUID().toString().substring(0, 8);
        public final String password = UUID.randomUUID().toString();
    }

    private final JsonObject data;
    /** Device id to device, and token to device. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Device> tokens = new LinkedHashMap<>();
    /** WireGuard public key to the tunnel address it was given. */
    public final Map<String, String> wireGuardKeys = new LinkedHashMap<>();

    VpnRoutes() {
        data = JsonParser.parseString(BackendServer.dataFile("vpn-servers.json")).getAsJsonObject();
    }

    /** Sets a server's online status (what the server/online event reports). */
    public synchronized void setOnline(int serverId, boolean online) {
        for (JsonElement server : servers(null, null)) {
            JsonObject s = server.getAsJsonObject();
            if (s.get("id").getAsInt() == serverId) s.addProperty("online_status", online ? 1 : 0);
        }
    }

    @Override
    public synchronized BackendServer.Response handle(String method, String path, String query, String body,
                                                      HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/api/v2/freemium-device/")) return register(body);
        if (path.equals("/api/v2/dns-guard/")) return ok(dnsGuard());
        if (path.startsWith("/api/v2/location-config/")) {
            String region = path.substring("/api/v2/location-config/".length()).replace("/", "");
            return device(auth) == null ? unauthorized() : ok(configs(region, null));
        }
        if (path.equals("/api/v2/config/")) {
            return device(auth) == null ? unauthorized() : ok(configs(null, query));
        }
        if (path.equals("/start/") || path.equals("/stop/")) {
            return wireGuardKey(path, body, exchange.getRequestHeaders().getFirst("Host"));
        }
        Device device = device(auth);
        switch (path) {
            case "/api/v2/credential/":
                return device == null ? unauthorized() : ok(credential(device));
            case "/api/v2/freemium-config/wg/":
                return device == null ? unauthorized() : ok(data.get("freemium").deepCopy());
            case "/api/v2/config/wg/":
            case "/api/server/xi/":
                return device == null ? unauthorized() : serverConfig(device, body);
            case "/api/v2/config/sws/":
                return device == null ? unauthorized() : ok(shadowsocks());
            default:
                return null;
        }
    }

    private BackendServer.Response register(String body) {
        String deviceId = JsonParser.parseString(body).getAsJsonObject().get("deviceId").getAsString();
        Device device = devices.computeIfAbsent(deviceId, id -> new Device());
        tokens.put(device.token, device);
        JsonObject token = credential(device);
        token.addProperty("accessToken", device.token);
        return ok(token);
    }

    private Device device(String authorization) {
        if (authorization == null) return null;
        return tokens.get(authorization.replace("Bearer", "").trim());
    }

    private static JsonObject credential(Device device) {
        JsonObject credential = new JsonObject();
        credential.addProperty("username", device.username);
        credential.addProperty("password", device.password);
        return credential;
    }

    /** A server of the region and protocol the request names; WireGuard registers the device's key. */
    private BackendServer.Response serverConfig(Device device, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String protocol = request.get("protocol").getAsString();
        JsonObject server = null;
        for (JsonElement s : servers(request.get("region").getAsString(), protocol)) {
            if (s.getAsJsonObject().get("online_status").getAsInt() == 1) server = s.getAsJsonObject();
        }
        if (server == null) return error(404, "no_server");
        JsonObject config = credential(device);
        config.addProperty("region", request.get("region").getAsString());
        config.addProperty("type", request.get("type").getAsInt());
        config.addProperty("protocol", protocol);
        config.add("port", server.get("port"));
        config.add("ipv4", server.get("ipv4"));
        config.add("dns", server.get("dns"));
        config.add("host", server.get("domain"));
        JsonArray addresses = new JsonArray();
        addresses.add(server.get("domain"));
        config.add("addresses", addresses);
        for (String key : new String[] {"config", "encryption", "plugin_path", "plugin_host", "plugin_tls"}) {
            if (server.has(key)) config.add(key, server.get(key));
        }
        if (protocol.equals("wg")) {
            if (!request.has("publicKey") || request.get("publicKey").isJsonNull()) return error(400, "public_key_required");
            config.add("publicKey", server.get("publicKey"));
            config.addProperty("endpoint", server.get("ipv4").getAsString());
            config.addProperty("address", address(request.get("publicKey").getAsString()));
        }
        return ok(config);
    }

    /** The WireGuard server that the host names registers (or drops) the key; a registration answers its peer config. */
    private BackendServer.Response wireGuardKey(String path, String body, String host) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String key = request.get("publicKey").getAsString();
        if (path.equals("/stop/")) {
            wireGuardKeys.remove(key);
            return ok(new JsonObject());
        }
        JsonObject server = null;
        for (JsonElement s : servers(null, "wg")) {
            if (s.getAsJsonObject().get("domain").getAsString().equals(host)) server = s.getAsJsonObject();
        }
        if (server == null) return error(404, "no_server");
        JsonObject config = new JsonObject();
        config.add("publicKey", server.get("publicKey"));
        config.add("endpoint", server.get("ipv4"));
        config.add("port", server.get("port"));
        config.add("dns", server.get("dns"));
        config.addProperty("address", address(key));
        return ok(config);
    }

    private String address(String publicKey) {
        return wireGuardKeys.computeIfAbsent(publicKey, k -> "10.66.0." + (wireGuardKeys.size() + 2) + "/32");
    }

    /** The region lists per protocol, for one region or for the comma-separated protocols asked. */
    private JsonObject configs(String region, String query) {
        JsonObject answer = new JsonObject();
        for (String protocol : new String[] {"udp", "tcp", "ipsec", "wg"}) {
            if (query != null && query.startsWith("fields=") && !query.substring(7).contains(protocol)) continue;
            JsonArray regions = new JsonArray();
            for (JsonElement r : data.getAsJsonArray("regions")) {
                String name = r.getAsJsonObject().get("region").getAsString();
                if (region != null && !region.equals(name)) continue;
                JsonArray items = new JsonArray();
                for (JsonElement s : servers(name, protocol)) {
                    JsonObject server = s.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    for (String key : new String[] {"id", "ipv4", "domain", "dns", "config", "online_status"}) {
                        if (server.has(key)) item.add(key, server.get(key));
                    }
                    items.add(item);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("region", name);
                entry.add("items", items);
                regions.add(entry);
            }
            answer.add(protocol, regions);
        }
        return answer;
    }

    private JsonArray shadowsocks() {
        JsonArray answer = new JsonArray();
        for (JsonElement r : data.getAsJsonArray("regions")) {
            String name = r.getAsJsonObject().get("region").getAsString();
            JsonArray items = servers(name, "sws");
            if (items.isEmpty()) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("region", name);
            entry.add("items", items);
            answer.add(entry);
        }
        return answer;
    }

    private JsonObject dnsGuard() {
        JsonObject answer = new JsonObject();
        answer.add("items", new JsonArray());
        return answer;
    }

    private JsonArray servers(String region, String protocol) {
        JsonArray result = new JsonArray();
        for (JsonElement r : data.getAsJsonArray("regions")) {
            JsonObject entry = r.getAsJsonObject();
            if (region != null && !region.equals(entry.get("region").getAsString())) continue;
            for (JsonElement s : entry.getAsJsonArray("servers")) {
                if (protocol == null || protocol.equals(s.getAsJsonObject().get("protocol").getAsString())) result.add(s);
            }
        }
        return result;
    }

    private static BackendServer.Response ok(JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", value);
        answer.add("errors", new JsonArray());
        return new BackendServer.Response(200, answer.toString());
    }

    private static BackendServer.Response unauthorized() {
        return error(401, "not_authorized");
    }

    private static BackendServer.Response error(int status, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.add("data", new JsonObject());
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        errors.add(error);
        answer.add("errors", errors);
        return new BackendServer.Response(status, answer.toString());
    }
}
