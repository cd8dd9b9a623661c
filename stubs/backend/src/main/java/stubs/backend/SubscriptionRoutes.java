package stubs.backend;

import billingstore.BillingStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's subscription service, not the real one: the product catalogue, the
 * purchases the app registers (each checked with the store, {@link BillingStore}, as the real
 * service checks a purchase token with the store), the account's subscription state built from
 * them, the used-trial check and the release of the account's device slots.
 */
public final class SubscriptionRoutes implements BackendServer.Route {

    /** Subscription status, store, gateway and renewal codes as the app reads them. */
    static final int STATUS_ACTIVE = 1, STORE_GOOGLE_PLAY = 1, GATEWAY_GOOGLE_PLAY = 13, RECURRING_AUTO = 1;

    /** The subscription features of the account: the VPN plan's and the add-on plans'. */
    static final String ACCOUNT = "account";
    static final String[] ADD_ONS = {"antivirus", "breach_alert", "chat_ai"};

    /**
     * One plan of the catalogue: store id, catalogue group, price in US dollars, ISO period ("" for
     * life), the days of its free trial (0 for none; 7, as the trial products are named), the
     * devices that it covers (the VPN plans' "Up to ten devices") and the features it unlocks (the
     * VPN plan's unless {@link #unlocks} says otherwise).
     */
    public static final class Plan {
        final int id;
        final String item, name;
        final int type;
        final String price, period;
        final int trialDays, devices;
        final Map<String, Integer> screens = new LinkedHashMap<>();
        /** The introductory price of an offer's plan, in US dollars a week (null for none). */
        String introductoryPrice;
        List<String> features = List.of(ACCOUNT);

        Plan(int id, String item, String name, int type, String price, String period, int trialDays, int devices,
             Object... screens) {
            this.id = id;
            this.item = item;
            this.name = name;
            this.type = type;
            this.price = price;
            this.period = period;
            this.trialDays = trialDays;
            this.devices = devices;
            for (int i = 0; i < screens.length; i += 2) this.screens.put((String) screens[i], (Integer) screens[i + 1]);
        }

        Plan introductory(String weeklyPrice) {
            introductoryPrice = weeklyPrice;
            return this;
        }

        Plan unlocks(String... features) {
            this.features = List.of(features);
            return this;
        }
    }

    /** A purchase the store confirmed, registered for an account. */
    public static final class Purchase {
        public final Plan plan;
        public final String token;
        public final long startSeconds;

        Purchase(Plan plan, String token, long startSeconds) {
            this.plan = plan;
            this.token = token;
            this.startSeconds = startSeconds;
        }
    }

    /** Catalogue groups: 3 the VPN plans, 4 the security plans; a request for 1 gets them all. */
    public final List<Plan> catalogue = new ArrayList<>(List.of(
            new Plan(1, "veepn.2020.account.1month.7days_trial", "Monthly", 3, "10.99", "P1M", 7, 10,
                    "price screen android", 0),
            new Plan(2, "veepn.2020.account.1year.7days_trial", "Annual", 3, "59.99", "P1Y", 7, 10,
                    "price screen android", 1),
            new Plan(3, "com.android.veepn.lifetime.1", "Lifetime", 3, "69.99", "", 0, 10,
                    "vea_13_paywall", 0),
            new Plan(4, "com.android.veepn.annual.2.trial", "Annual with trial", 3, "49.99", "P1Y", 7, 10,
                    "vea_13_paywall", 1, "switch to annual screen", 0),
            new Plan(5, "com.android.veepn.weekly.trial", "Weekly with trial", 3, "9.99", "P1W", 7, 10,
                    "vea_13_paywall", 2),
            new Plan(6, "com.android.veepn.annual.3", "Annual offer", 3, "29.99", "P1Y", 0, 10,
                    "lto screen android", 0, "NewLTO", 0, "winback Offer android", 0).introductory("0.58"),
            new Plan(7, "weekly_subscription", "Weekly", 3, "6.99", "P1W", 0, 10,
                    "NewLTO", 1, "winback Offer android", 2, "price screen android", 2),
            new Plan(8, "com.android.veepn.weekly.basic.1", "Weekly Basic", 4, "4.99", "P1W", 0, 1,
                    "Pro Basic Security Google", 0),
            new Plan(9, "com.android.veepn.weekly.pro.1", "Weekly Pro", 4, "7.99", "P1W", 0, 1,
                    "Pro Basic Security Google", 1),
            // The add-on paywalls' plans (the antivirus bundle screen, breach alert's, mock location's, the
            // AI chat's; their fallbacks name the same two): annual.2, the annual VPN plan (annual.2.trial's
            // plan without the trial) with the add-ons, priced against the VPN's yearly plan; annual.4, the
            // add-ons alone, offered where the user holds a VPN plan bought outside Google Play.
            new Plan(10, "com.android.veepn.annual.2", "Annual with security", 3, "49.99", "P1Y", 0, 10,
                    "antivirus bundle screen android", 1, "Breach with Google Subs aos", 0,
                    "Mock gps with Google Subs aos", 0, "Ai Chat with Google Subs aos", 0)
                    .unlocks(ACCOUNT, ADD_ONS[0], ADD_ONS[1], ADD_ONS[2]),
            new Plan(11, "com.android.veepn.annual.4", "Annual security", 4, "29.99", "P1Y", 0, 5,
                    "antivirus bundle screen android", 0, "Breach no Google Subs aos", 0,
                    "Mock gps no Google Subs aos", 0, "Ai Chat no Google Subs aos", 0).unlocks(ADD_ONS)));

    /** Registered purchases by account e-mail, oldest first. */
    public final Map<String, List<Purchase>> purchases = new LinkedHashMap<>();

    private final AccountRoutes accounts;
    private final Gson gson = new Gson();

    public SubscriptionRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
    }

    @Override
    public synchronized BackendServer.Response handle(String method, String path, String query, String body,
                                                      HttpExchange exchange) {
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        switch (path) {
            case "/api/product/": return products(json.has("type") ? json.get("type").getAsInt() : 1);
            case "/v3/subscription/purchase/": return purchase(accounts.accountFor(authorization), json);
            case "/v3/receipt/": return receipt(json);
            case "/v3/subscription/": return subscriptions(accounts.accountFor(authorization));
            case "/v3/subscription/slots/": return slots(accounts.accountFor(authorization), accounts.deviceOf(authorization));
            case "/api/v2/subscription/check-used-trial/": return usedTrial(accounts.accountFor(authorization));
            case "/api/v2/slot/release/": return releaseSlots(accounts.accountFor(authorization));
            default: return null;
        }
    }

    private BackendServer.Response products(int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Plan plan : catalogue) {
            if (type != 1 && plan.type != type) continue;
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("id", plan.id);
            product.put("item", plan.item);
            product.put("name", plan.name);
            product.put("description", plan.name);
            product.put("type", plan.type);
            product.put("price", plan.price);
            product.put("regularPrice", plan.price);
            product.put("recurring", plan.period.isEmpty() ? 0 : RECURRING_AUTO);
            product.put("periodType", plan.period);
            product.put("periodCount", plan.period.isEmpty() ? "0" : "1");
            product.put("pricePerMonth", 0.0);
            product.put("introductoryPrice", plan.introductoryPrice);
            for (String zero : new String[]{"count", "discountPercent", "bestValuePrice", "bought", "infinity"}) product.put(zero, 0);
            List<Map<String, Object>> screens = new ArrayList<>();
            plan.screens.forEach((name, order) -> screens.add(Map.of("name", name, "order", order)));
            product.put("screens", screens);
            list.add(product);
        }
        return data(gson.toJson(list));
    }

    /** Registers a purchase that the store took payment for; answers 204 with no body. */
    private BackendServer.Response purchase(AccountRoutes.Account account, JsonObject json) {
        if (account == null) return error(401, "token", "Authentication credentials were not provided or have expired.");
        String token = text(json, "token");
        String productId = text(json, "product_id");
        Plan plan = catalogue.stream().filter(p -> p.item.equals(productId)).findFirst().orElse(null);
        if (plan == null) return error(400, "product_id", "Unknown product.");
        if (!paid(token, productId)) return error(400, "token", "The store does not know this purchase.");
        register(account, plan, token);
        return new BackendServer.Response(204, "");
    }

    /**
     * Signs in with a store purchase: the account that registered it, else one made for it, with
     * the purchase registered; the store must know the purchase.
     */
    private BackendServer.Response receipt(JsonObject json) {
        String token = text(json, "token");
        String productId = text(json, "item");
        Plan plan = catalogue.stream().filter(p -> p.item.equals(productId)).findFirst().orElse(null);
        if (plan == null) return error(400, "item", "Unknown product.");
        if (!paid(token, productId)) return error(400, "token", "The store does not know this purchase.");
        String email = purchases.entrySet().stream()
                .filter(e -> e.getValue().stream().anyMatch(p -> p.token.equals(token)))
                .map(Map.Entry::getKey).findFirst().orElse("purchase-" + token + "@store.invalid");
        BackendServer.Response response = accounts.signInWithPurchase(email, json);
        register(accounts.account(email), plan, token);
        return response;
    }

    private static boolean paid(String token, String productId) {
        return BillingStore.purchases().stream()
                .anyMatch(p -> p.purchaseToken.equals(token) && p.productId.equals(productId));
    }

    private void register(AccountRoutes.Account account, Plan plan, String token) {
        List<Purchase> list = purchases.computeIfAbsent(account.email, e -> new ArrayList<>());
        if (list.stream().noneMatch(p -> p.token.equals(token))) {
            list.add(new Purchase(plan, token, System.currentTimeMillis() / 1000));
        }
        if (!plan.features.contains(ACCOUNT)) return;
        account.plan = "premium";
        account.slots = Math.max(account.slots, plan.devices);
    }

    /** The account's last purchase of a plan that unlocks {@code feature}; null when none. */
    private Purchase last(AccountRoutes.Account account, String feature) {
        List<Purchase> list = purchases.getOrDefault(account.email, List.of());
        Purchase last = null;
        for (Purchase purchase : list) if (purchase.plan.features.contains(feature)) last = purchase;
        return last;
    }

    /** The account's subscription state: each feature's from the last purchase of a plan that unlocks it. */
    private BackendServer.Response subscriptions(AccountRoutes.Account account) {
        if (account == null) return error(401, "token", "Authentication credentials were not provided or have expired.");
        Map<String, Object> features = new LinkedHashMap<>();
        features.put(ACCOUNT, subscription(last(account, ACCOUNT)));
        for (String addOn : ADD_ONS) features.put(addOn, subscription(last(account, addOn)));
        return data(gson.toJson(features));
    }

    /**
     * The device slots of the account's four plans: the account's (whether the asking device holds
     * one, how many are taken, of how many); an add-on plan's, the devices that its last purchase
     * covers, none of them taken (a device takes one with the antivirus licence, which the licence
     * server's stand-in refuses).
     */
    private BackendServer.Response slots(AccountRoutes.Account account, String udid) {
        if (account == null) return error(401, "token", "Authentication credentials were not provided or have expired.");
        Map<String, Object> slots = new LinkedHashMap<>();
        slots.put("account", slot(udid != null && account.devices.containsKey(udid), account.devices.size(), account.slots));
        for (String addOn : ADD_ONS) {
            Purchase last = last(account, addOn);
            slots.put(addOn, slot(false, 0, last == null ? 0 : last.plan.devices));
        }
        return data(gson.toJson(slots));
    }

    private static Map<String, Object> slot(boolean device, int acquired, int total) {
        Map<String, Object> slot = new LinkedHashMap<>();
        slot.put("device", device);
        slot.put("acquired", acquired);
        slot.put("total", total);
        return slot;
    }

    private Map<String, Object> subscription(Purchase purchase) {
        Map<String, Object> s = new LinkedHashMap<>();
        boolean active = purchase != null
                && (purchase.plan.period.isEmpty() || expiry(purchase) > System.currentTimeMillis() / 1000);
        s.put("id", purchase == null ? 0 : purchase.plan.id);
        s.put("product_id", purchase == null ? 0 : purchase.plan.id);
        s.put("name", purchase == null ? "" : purchase.plan.name);
        s.put("base_transaction_id", purchase == null ? "" : purchase.token);
        s.put("status", active ? STATUS_ACTIVE : 0);
        s.put("status_auto_renew", purchase == null ? 0 : STORE_GOOGLE_PLAY);
        s.put("gateway", purchase == null ? 0 : GATEWAY_GOOGLE_PLAY);
        s.put("start_time", purchase == null ? 0 : purchase.startSeconds);
        s.put("expiry_time", purchase == null ? 0 : expiry(purchase));
        s.put("recurring_type", purchase == null || purchase.plan.period.isEmpty() ? 0 : RECURRING_AUTO);
        return s;
    }

    private static long expiry(Purchase purchase) {
        long day = 24 * 60 * 60;
        // A plan with a trial renews, first charged, when its trial ends.
        if (purchase.plan.trialDays > 0) return purchase.startSeconds + purchase.plan.trialDays * day;
        switch (purchase.plan.period) {
            case "P1W": return purchase.startSeconds + 7 * day;
            case "P1M": return purchase.startSeconds + 30 * day;
            case "P1Y": return purchase.startSeconds + 365 * day;
            default: return purchase.startSeconds + 100L * 365 * day;
        }
    }

    /** Fails once the account has bought a plan with a trial. */
    private BackendServer.Response usedTrial(AccountRoutes.Account account) {
        if (account == null) return error(401, "token", "Authentication credentials were not provided or have expired.");
        boolean used = purchases.getOrDefault(account.email, List.of()).stream().anyMatch(p -> p.plan.trialDays > 0);
        return used ? error(400, "trial", "The trial has been used.") : data("{}");
    }

    private BackendServer.Response releaseSlots(AccountRoutes.Account account) {
        if (account == null) return error(401, "token", "Authentication credentials were not provided or have expired.");
        account.devices.clear();
        return data("{}");
    }

    private BackendServer.Response data(String data) {
        return new BackendServer.Response(200, "{\"success\":true,\"data\":" + data + ",\"errors\":[]}");
    }

    private BackendServer.Response error(int status, String field, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("name", field);
        error.put("message", message);
        error.put("status", status);
        return new BackendServer.Response(status, "{\"success\":false,\"data\":null,\"errors\":[" + gson.toJson(error) + "]}");
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
