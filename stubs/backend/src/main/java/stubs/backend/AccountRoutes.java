package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the app's sign-in service, not the real one: registration, login (e-mail and
 * password, Google, TV device code; a second factor where the account has one), e-mail lookup and password reset (one request), token refresh, log-out and the
 * account's device slots, answered from the accounts this server holds. Access tokens are
 * JWT-shaped (an unsigned payload with "email", "iat" and "exp") and live {@link #accessLifetimeMillis}.
 */
public final class AccountRoutes implements BackendServer.Route {

    /** Header that tells the app that its session is gone and it must sign in again. */
    public static final String TOKEN_EXPIRED_HEADER = "X-Token-Expired";

    /** One account: its password, plan, device slots and the tokens handed out to it. */
    public static final class Account {
        public final String email;
        String password;
        public String plan = "free";
        public int slots = 1;
        public final Map<String, String> devices = new LinkedHashMap<>();
        public int passwordResets;
        /** The account's second factor, as its owner set it up: the authenticator app's current code and a recovery code (null: none). */
        public String authenticatorCode;
        public String recoveryCode;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Access and refresh tokens to their account. */
    private final Map<String, Account> accessTokens = new LinkedHashMap<>();
    private final Map<String, Account> refreshTokens = new LinkedHashMap<>();
    /** Access and refresh tokens to the device (udid) that signed in with them. */
    private final Map<String, String> tokenDevices = new LinkedHashMap<>();
    /** Sign-ins held back for their second factor: their tokens to the account. */
    private final Map<String, Account> pendingSignIns = new LinkedHashMap<>();
    /** TV device codes: pending until an account approves them (null while pending). */
    private final Map<String, Account> deviceCodes = new LinkedHashMap<>();
    public long accessLifetimeMillis = 60 * 60 * 1000L;

    @Override
    public synchronized BackendServer.Response handle(String method, String path, String query, String body,
                                                      HttpExchange exchange) {
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String auth = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
        switch (path) {
            case "/v3/registration/": return register(json);
            case "/v3/login/": return login(json);
            case "/v3/login/otp/": return secondFactor(json);
            case "/v3/registration/google/": return google(json);
            case "/v3/device-auth/": return deviceAuth(json);
            case "/api/device/device-auth-token/": return deviceCode();
            case "/auth/forgot-password/": return forgotPassword(json);
            case "/v3/token/": return refresh(auth, exchange);
            case "/v3/logout/": return logout(auth);
            case "/api/v2/slot/info/": return slotInfo(auth);
            case "/api/account/account-auth-token/": return accountAuthToken(auth);
            default: return null;
        }
    }

    /** The account that an access token belongs to, if the token is known and not expired. */
    public synchronized Account accountFor(String authorization) {
        String token = bearer(authorization);
        Account account = accessTokens.get(token);
        return account != null && !expired(token) ? account : null;
    }

    /** The device that signed in with an access token (null: none named). */
    public synchronized String deviceOf(String authorization) {
        return tokenDevices.get(bearer(authorization));
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    /** What the device-code page does once a signed-in user confirms the code shown on the TV. */
    public synchronized boolean approveDeviceCode(String code, String email) {
        if (!deviceCodes.containsKey(code) || !accounts.containsKey(email)) return false;
        deviceCodes.put(code, accounts.get(email));
        return true;
    }

    private BackendServer.Response register(JsonObject json) {
        String email = text(json, "email").trim();
        String password = text(json, "password");
        if (!email.contains("@")) return fieldError(400, "email", "Enter a valid email address.");
        if (accounts.containsKey(email)) return fieldError(400, "email", "A user with this email already exists.");
        if (password.trim().length() < 8) return fieldError(400, "password", "The password is too short.");
        Account account = new Account(email, password);
        accounts.put(email, account);
        return tokens(account, json);
    }

    private BackendServer.Response login(JsonObject json) {
        Account account = accounts.get(text(json, "email").trim());
        if (account == null || !account.password.equals(text(json, "password"))) {
            return fieldError(400, "password", "Incorrect email or password.");
        }
        if (account.authenticatorCode != null) {
            // Held back until the second factor: the answer's message is the sign-in's token.
            String token = UUID.randomUUID().toString();
            pendingSignIns.put(token, account);
            return fieldError(400, "2wa", token);
        }
        return tokens(account, json);
    }

    /** Completes a held-back sign-in with the authenticator's code or the recovery code. */
    private BackendServer.Response secondFactor(JsonObject json) {
        Account account = pendingSignIns.get(text(json, "token"));
        if (account == null) return fieldError(400, "token", "Sign in again.");
        String code = text(json, "code");
        if (!code.equals(account.authenticatorCode) && !code.equals(account.recoveryCode)) {
            return fieldError(400, "code", "The code is not right.");
        }
        pendingSignIns.remove(text(json, "token"));
        return tokens(account, json);
    }

    /** The Google stand-in's token is the e-mail of the Google account chosen on the device. */
    private BackendServer.Response google(JsonObject json) {
        String email = text(json, "token");
        if (!email.contains("@")) return fieldError(400, "token", "Google sign-in failed.");
        Account account = accounts.computeIfAbsent(email, e -> new Account(e, UUID.randomUUID().toString()));
        return tokens(account, json);
    }

    private BackendServer.Response deviceCode() {
        String code = UUID.randomUUID().toString().substring(0, 8);
        deviceCodes.put(code, null);
        return data("{\"token\":\"" + code + "\"}");
    }

    private BackendServer.Response deviceAuth(JsonObject json) {
        String code = text(json, "token");
        Account account = deviceCodes.get(code);
        if (account == null) return fieldError(400, "token", "The code is not confirmed yet.");
        deviceCodes.remove(code);
        return tokens(account, json);
    }

    private BackendServer.Response forgotPassword(JsonObject json) {
        Account account = accounts.get(text(json, "email").trim());
        if (account == null) return fieldError(400, "email", "No account with this email.");
        account.passwordResets++;
        return data("{\"message\":\"We sent a link to reset your password to " + account.email + ".\"}");
    }

    /** Takes the refresh token, or the (expired) access token, and hands out a new pair. */
    private BackendServer.Response refresh(String token, HttpExchange exchange) {
        Account account = refreshTokens.remove(token);
        if (account == null) account = accessTokens.get(token);
        if (account == null) {
            exchange.getResponseHeaders().set(TOKEN_EXPIRED_HEADER, "1");
            return fieldError(401, "token", "The session has ended. Sign in again.");
        }
        accessTokens.remove(token);
        return pair(account, tokenDevices.get(token));
    }

    /** The app's log-out sends no token (AuthApi.logout): it ends the session of one only when given. */
    private BackendServer.Response logout(String token) {
        Account account = token.isEmpty() ? null : accessTokens.remove(token);
        if (account != null) refreshTokens.values().removeIf(a -> a == account);
        return new BackendServer.Response(200, "\"ok\"");
    }

    private BackendServer.Response slotInfo(String token) {
        Account account = signedIn(token);
        if (account == null) return unauthorized();
        List<Map<String, String>> devices = new ArrayList<>();
        account.devices.forEach((udid, name) -> devices.add(Map.of("udid", udid, "deviceName", name)));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("email", account.email);
        info.put("plan", account.plan);
        info.put("total", account.slots);
        info.put("acquired", account.devices.size());
        info.put("devices", devices);
        return data(gson.toJson(info));
    }

    private BackendServer.Response accountAuthToken(String token) {
        Account account = signedIn(token);
        if (account == null) return unauthorized();
        return data("{\"token\":\"" + UUID.randomUUID() + "\"}");
    }

    private Account signedIn(String token) {
        Account account = accessTokens.get(token);
        return account != null && !expired(token) ? account : null;
    }

    /** Signs in the account of a store purchase (POST /v3/receipt/), made when the purchase has none yet. */
    public synchronized BackendServer.Response signInWithPurchase(String email, JsonObject json) {
        return tokens(accounts.computeIfAbsent(email, e -> new Account(e, UUID.randomUUID().toString())), json);
    }

    private BackendServer.Response tokens(Account account, JsonObject json) {
        String udid = text(json, "udid");
        if (!udid.isEmpty()) account.devices.put(udid, text(json, "deviceName"));
        return pair(account, udid);
    }

    private BackendServer.Response pair(Account account, String udid) {
        long now = System.currentTimeMillis();
        String payload = "{\"email\":\"" + account.email + "\",\"iat\":" + now / 1000
                + ",\"exp\":" + (now + accessLifetimeMillis) / 1000 + ",\"jti\":\"" + UUID.randomUUID() + "\"}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String access = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        if (udid != null && !udid.isEmpty()) {
            tokenDevices.put(access, udid);
            tokenDevices.put(refresh, udid);
        }
        return new BackendServer.Response(200, "{\"access\":\"" + access + "\",\"refresh\":\"" + refresh + "\"}");
    }

    private boolean expired(String access) {
        String[] parts = access.split("\\.");
        if (parts.length < 2) return true;
        JsonObject payload = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return payload.get("exp").getAsLong() * 1000 <= System.currentTimeMillis();
    }

    private BackendServer.Response unauthorized() {
        return fieldError(401, "token", "Authentication credentials were not provided or have expired.");
    }

    private BackendServer.Response data(String data) {
        return new BackendServer.Response(200, "{\"success\":true,\"data\":" + data + ",\"errors\":[]}");
    }

    private BackendServer.Response fieldError(int status, String field, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("name", field);
        error.put("message", message);
        error.put("status", status);
        return new BackendServer.Response(status,
                "{\"success\":false,\"data\":null,\"errors\":[" + gson.toJson(error) + "]}");
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static String bearer(String header) {
        if (header == null) return "";
        return header.startsWith("Bearer ") ? header.substring(7) : header;
    }
}
