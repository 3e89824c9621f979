/*
 * Stand-in for the app's order/product server (base_cloud_url and base_hms_order_url) and for the agreement (privacy)
 * service (sign_privacy_url): a small HTTP server on the loopback address with a free port, run inside the process.
 * Tests and AppLauncher start it and point the GRS stand-in at it (-Dgrs.base.url=<start()'s address>); no fixed address
 * is built in. It keeps quota, orders, recharges and agreement signatures in memory and answers from what it is sent:
 * - products and banners come from catalog.json beside this class (paid products only);
 * - remaining/add credits a product only for a purchase token that the billing stand-in (IapClient) issued for a paid
 *   purchase of that product, once; an empty or unknown token is refused;
 * - order/create refuses when the remaining quota is shorter than what the order consumes; the order's supplier
 *   (the transcription engine that serves it: 2 the long audio file service, else the batch service) is the setting
 *   order.supplier, 0 when unset;
 * - order, recharge and purchase lists give what it holds, newest first, paged by continuationToken (null = last page);
 * - the web pages (issues, incentive, banners, and the agreement, statement and change pages of hw_privacy_url) are plain
 *   titled pages.
 * Calls carrying an access token are answered only for the token of the account signed in at the sign-in stand-in.
 */
package com.huawei.soundrecorder.server;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OrderServer {
    private static final int PAGE_SIZE = 10;
    private static final int BAD_REQUEST = 400;
    private static final int NOT_SIGNED_IN = 401;
    private static final int NOT_FOUND = 404;
    private static final int REMAIN_NOT_ENOUGH = 3001;
    private static final int TOKEN_REFUSED = 3002;

    private static final JsonObject CATALOG = JsonParser.parseString(
            new String(read("catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    private static final byte[] BANNER_IMAGE = read("banner.png");

    /** When the server started, that is when its catalogue (products, banners) last changed. */
    private static final long STARTED = System.currentTimeMillis();

    private static HttpServer sServer;
    private static String sAddress;

    /** Per uid: quota entries (remains), consumed orders and recharges; per token: purchases credited. */
    private static final Map<String, List<JsonObject>> REMAINS = new HashMap<>();
    private static final Map<String, List<JsonObject>> ORDERS = new HashMap<>();
    private static final Map<String, List<JsonObject>> RECHARGES = new HashMap<>();
    private static final Set<String> CREDITED_TOKENS = new HashSet<>();
    /** requestIds of the product orders made (order/product), the only payments payment/sign signs. */
    private static final Set<String> PAYMENTS = new HashSet<>();
    /** Per uid and agreement type (311 user agreement, 10134 privacy statement): the last signature. */
    private static final Map<String, Map<Integer, JsonObject>> SIGNS = new HashMap<>();

    private OrderServer() {
    }

    /**
     * Starts the server once per process and returns its address, e.g. http://127.0.0.1:40123.
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", OrderServer::handle);
            sServer.start();
            sAddress = "http://127.0.0.1:" + sServer.getAddress().getPort();
        }
        return sAddress;
    }

    /** Forgets every order, quota, recharge, credited token and signature. */
    public static synchronized void reset() {
        REMAINS.clear();
        ORDERS.clear();
        RECHARGES.clear();
        CREDITED_TOKENS.clear();
        PAYMENTS.clear();
        SIGNS.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        Object reply;
        synchronized (OrderServer.class) {
            try {
                reply = answer(path, exchange.getRequestURI().getRawQuery(), body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            } catch (RuntimeException e) {
                reply = fail(BAD_REQUEST, "bad request: " + e);
            }
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply
                : (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
                : reply instanceof String ? "text/html; charset=UTF-8" : "application/json");
        exchange.sendResponseHeaders(reply == null ? NOT_FOUND : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object answer(String path, String query, String body, String authorization) {
        if (path.equals("/") || path.isEmpty()) {
            return agreementService(form(body));
        }
        if (path.equals("/product/list")) {
            return products();
        }
        if (path.equals("/product/banner")) {
            return banners(form(query).get("type"));
        }
        if (path.equals("/activity/change") || path.equals("/activity/personal")) {
            return ok().put("refreshTime", STARTED);
        }
        if (path.startsWith("/banner/") && path.endsWith(".png")) {
            return BANNER_IMAGE;
        }
        if (path.matches("/(issues|incentive|agreement|statement|change)") || path.startsWith("/banner/")) {
            return "<html><head><title>" + path.substring(1) + "</title></head><body></body></html>";
        }
        String uid = uidOf(authorization);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (uid == null || (request.has("uid") && !uid.equals(string(request, "uid")))) {
            return fail(NOT_SIGNED_IN, "access token not valid for this uid");
        }
        switch (path) {
            case "/product/user":
                return products();
            case "/payment/create":
                JsonObject product = product(string(request, "productId"));
                return product == null ? fail(NOT_FOUND, "no such product") : ok().put("productInfo", product);
            case "/order/product":
                return createProductOrder(request);
            case "/payment/sign":
                return PAYMENTS.contains(string(request, "payRequestId"))
                        ? ok().put("signString", digest(request.toString())) : fail(NOT_FOUND, "no such payment");
            case "/purchases":
                return purchases(request);
            case "/remaining/detail":
                return remains(uid);
            case "/remaining/add":
                return addRemain(uid, request);
            case "/recharge/list":
                return page(RECHARGES.get(uid), string(request, "continuationToken"), PAGE_SIZE, "rechargeList");
            case "/order/create":
                return createConsumedOrder(uid, request);
            case "/order/list":
                int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : PAGE_SIZE;
                return page(ORDERS.get(uid), string(request, "continuationToken"), size, "orders");
            case "/order/detail":
            case "/order/update":
            case "/task/update":
                return order(uid, request, path.equals("/order/update"));
            default:
                return null;
        }
    }

    private static Reply products() {
        return ok().put("products", CATALOG.getAsJsonArray("products")).put("continuationToken", null);
    }

    private static Reply banners(String type) {
        JsonArray list = new JsonArray();
        for (JsonElement element : CATALOG.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            if (String.valueOf(banner.remove("type").getAsInt()).equals(type)) {
                // paths in the catalogue are pages and images of this server
                for (String key : new String[] {"url", "redirectUrl"}) {
                    if (string(banner, key).startsWith("/")) {
                        banner.addProperty(key, sAddress + string(banner, key));
                    }
                }
                list.add(banner);
            }
        }
        return ok().put("bannerList", list);
    }

    private static Reply createProductOrder(JsonObject request) {
        JsonObject product = product(string(request, "sku"));
        if (product == null || product.getAsJsonObject("productPrice").get("price").getAsLong()
                != request.get("price").getAsLong()) {
            return fail(NOT_FOUND, "no such product at this price");
        }
        JsonObject price = product.getAsJsonObject("productPrice");
        JsonObject extReserved = new JsonObject();
        extReserved.addProperty("prdId", string(product, "productId"));
        JsonObject payment = new JsonObject();
        payment.addProperty("merchantId", "soundrecorder-merchant");
        payment.addProperty("applicationId", "soundrecorder-app");
        payment.addProperty("productName", string(product, "productName"));
        payment.addProperty("productDesc", string(product, "productDesc"));
        payment.addProperty("amount", String.format(Locale.ROOT, "%.2f", price.get("price").getAsLong() / 100.0));
        String requestId = UUID.randomUUID().toString();
        PAYMENTS.add(requestId);
        payment.addProperty("requestId", requestId);
        payment.addProperty("sdkChannel", "1");
        payment.addProperty("url", sAddress + "/payment/notify");
        payment.addProperty("urlver", "2");
        payment.addProperty("serviceCatalog", "X6");
        payment.addProperty("currency", string(price, "currencyCode"));
        payment.addProperty("country", string(price, "countryCode"));
        payment.addProperty("extReserved", extReserved.toString());
        return ok().put("responseCode", 0).put("paymentData", payment.toString());
    }

    /** The billing stand-in's paid purchases; "resumed" once remaining/add credited their token. */
    private static Reply purchases(JsonObject request) {
        List<JsonObject> purchases = new ArrayList<>();
        for (String data : IapClient.paidPurchases()) {
            JsonObject issued = JsonParser.parseString(data).getAsJsonObject();
            JsonObject purchase = new JsonObject();
            purchase.addProperty("orderId", string(issued, "orderId"));
            purchase.addProperty("productId", string(issued, "productId"));
            purchase.addProperty("purchaseState", 0);
            purchase.addProperty("resumed", CREDITED_TOKENS.contains(string(issued, "purchaseToken")));
            purchases.add(0, purchase);
        }
        return page(purchases, string(request, "continuationToken"), PAGE_SIZE, "purchases").put("responseCode", 0);
    }

    private static Reply remains(String uid) {
        JsonArray remains = new JsonArray();
        long total = 0;
        for (JsonObject remain : usable(uid)) {
            total += remain.get("remained").getAsLong();
        }
        REMAINS.getOrDefault(uid, new ArrayList<>()).forEach(remains::add);
        return ok().put("total", total).put("remains", remains);
    }

    private static Reply addRemain(String uid, JsonObject request) {
        String token = string(request, "purchaseToken");
        String productId = string(request, "productId");
        JsonObject product = product(productId);
        if (product == null || CREDITED_TOKENS.contains(token) || !isPaidToken(token, productId)) {
            return fail(TOKEN_REFUSED, "purchase token not valid for this product");
        }
        CREDITED_TOKENS.add(token);
        JsonObject properties = product.getAsJsonObject("properties");
        long now = System.currentTimeMillis();
        long expire = now + TimeUnit.DAYS.toMillis(validityDays(properties));
        JsonObject remain = new JsonObject();
        remain.addProperty("productId", productId);
        remain.addProperty("productName", string(product, "productName"));
        remain.addProperty("remained", properties.get("productAmount").getAsLong());
        remain.addProperty("expireTime", expire);
        remain.addProperty("expireStatus", 0);
        REMAINS.computeIfAbsent(uid, key -> new ArrayList<>()).add(remain);
        JsonObject recharge = new JsonObject();
        recharge.addProperty("orderId", string(request, "orderId"));
        recharge.addProperty("productId", productId);
        recharge.addProperty("productName", string(product, "productName"));
        recharge.addProperty("consumeType", product.get("consumeType").getAsInt());
        recharge.addProperty("price", product.getAsJsonObject("productPrice").get("price").getAsLong());
        recharge.addProperty("gift", string(properties, "gift"));
        recharge.addProperty("status", 0);
        recharge.addProperty("createTime", now);
        recharge.addProperty("productExpired", expire);
        RECHARGES.computeIfAbsent(uid, key -> new ArrayList<>()).add(0, recharge);
        return ok();
    }

    /** The uid's quota entries not expired yet, first to expire first; expired ones get expireStatus 1. */
    private static List<JsonObject> usable(String uid) {
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject remain : REMAINS.getOrDefault(uid, new ArrayList<>())) {
            if (remain.get("expireTime").getAsLong() > System.currentTimeMillis()) {
                usable.add(remain);
            } else {
                remain.addProperty("expireStatus", 1);
            }
        }
        usable.sort((a, b) -> Long.compare(a.get("expireTime").getAsLong(), b.get("expireTime").getAsLong()));
        return usable;
    }

    private static boolean isPaidToken(String token, String productId) {
        for (String data : IapClient.paidPurchases()) {
            JsonObject issued = JsonParser.parseString(data).getAsJsonObject();
            if (!token.isEmpty() && token.equals(string(issued, "purchaseToken"))
                    && productId.equals(string(issued, "productId"))) {
                return true;
            }
        }
        return false;
    }

    private static long validityDays(JsonObject properties) {
        int value = properties.get("productValidity").getAsInt();
        switch (properties.get("validityUnit").getAsInt()) {
            case 2:
                return value * 30L;
            case 3:
                return value * 365L;
            default:
                return value;
        }
    }

    /** Takes the consumed seconds from the quota entries that expire first. */
    private static Reply createConsumedOrder(String uid, JsonObject request) {
        long consumed = request.get("consumed").getAsLong();
        List<JsonObject> remains = usable(uid);
        long total = remains.stream().mapToLong(remain -> remain.get("remained").getAsLong()).sum();
        if (consumed <= 0 || consumed > total) {
            return fail(REMAIN_NOT_ENOUGH, "remain not enough");
        }
        long left = consumed;
        for (JsonObject remain : remains) {
            long take = Math.min(left, remain.get("remained").getAsLong());
            remain.addProperty("remained", remain.get("remained").getAsLong() - take);
            left -= take;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        JsonObject order = new JsonObject();
        order.addProperty("supplier", Integer.getInteger("order.supplier", 0));
        order.addProperty("orderId", UUID.randomUUID().toString());
        order.addProperty("orderName", string(request, "orderName"));
        order.addProperty("orderStatus", 1);
        order.addProperty("consumed", consumed);
        order.addProperty("remained", total - consumed);
        order.addProperty("createTime", now);
        order.addProperty("updateTime", now);
        ORDERS.computeIfAbsent(uid, key -> new ArrayList<>()).add(0, order);
        return ok().put("consumedOrder", order);
    }

    /** The uid's consumed order with this id, or null (for the transcription server). */
    static synchronized JsonObject order(String uid, String orderId) {
        for (JsonObject order : ORDERS.getOrDefault(uid, new ArrayList<>())) {
            if (string(order, "orderId").equals(orderId)) {
                return order.deepCopy();
            }
        }
        return null;
    }

    private static Reply order(String uid, JsonObject request, boolean isUpdate) {
        for (JsonObject order : ORDERS.getOrDefault(uid, new ArrayList<>())) {
            if (string(order, "orderId").equals(string(request, "orderId"))) {
                if (isUpdate) {
                    int status = request.get("orderStatus").getAsInt();
                    // a cancelled order (status 3) gives its seconds back, once
                    if (status == 3 && order.get("orderStatus").getAsInt() != 3) {
                        usable(uid).stream().findFirst().ifPresent(remain -> remain.addProperty("remained",
                                remain.get("remained").getAsLong() + order.get("consumed").getAsLong()));
                    }
                    order.addProperty("orderStatus", status);
                    order.addProperty("updateTime", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                }
                return ok().put("consumedOrder", order);
            }
        }
        return fail(NOT_FOUND, "no such order");
    }

    /** A page of list from the index in token ("0" or null = first page); the next token is null on the last page. */
    private static Reply page(List<JsonObject> list, String token, int size, String key) {
        List<JsonObject> all = list == null ? new ArrayList<>() : list;
        int from = Math.min(token.isEmpty() ? 0 : Integer.parseInt(token), all.size());
        int to = Math.min(from + size, all.size());
        JsonArray items = new JsonArray();
        all.subList(from, to).forEach(items::add);
        return ok().put(key, items).put("continuationToken", to < all.size() ? String.valueOf(to) : null);
    }

    /** nsp_svc as.user.query / as.user.sign, form encoded with access_token and request (JSON). */
    private static JsonObject agreementService(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        String uid = uidOfToken(form.get("access_token"));
        if (uid == null) {
            reply.addProperty("errorCode", NOT_SIGNED_IN);
            reply.addProperty("errorMessage", "access token not valid");
            return reply;
        }
        JsonObject request = JsonParser.parseString(form.getOrDefault("request", "{}")).getAsJsonObject();
        JsonObject versions = CATALOG.getAsJsonObject("agreementVersions");
        Map<Integer, JsonObject> signs = SIGNS.computeIfAbsent(uid, key -> new HashMap<>());
        if ("as.user.sign".equals(form.get("nsp_svc"))) {
            for (JsonElement element : request.getAsJsonArray("signInfo")) {
                JsonObject sign = element.getAsJsonObject().deepCopy();
                sign.addProperty("version", versions.get(string(sign, "agrType")).getAsInt());
                sign.addProperty("signTime", System.currentTimeMillis());
                signs.put(sign.get("agrType").getAsInt(), sign);
            }
        } else {
            JsonArray signInfo = new JsonArray();
            JsonArray versionInfo = new JsonArray();
            for (Map.Entry<String, JsonElement> version : versions.entrySet()) {
                JsonObject info = new JsonObject();
                info.addProperty("agrType", Integer.parseInt(version.getKey()));
                info.addProperty("country", "cn");
                info.addProperty("branchId", 0);
                info.addProperty("latestVersion", version.getValue().getAsInt());
                versionInfo.add(info);
                JsonObject sign = signs.get(Integer.parseInt(version.getKey()));
                if (sign != null) {
                    JsonObject status = sign.deepCopy();
                    status.addProperty("latestVersion", version.getValue().getAsInt());
                    status.addProperty("needSign", sign.get("version").getAsInt() < version.getValue().getAsInt());
                    signInfo.add(status);
                }
            }
            reply.add("signInfo", signInfo);
            reply.add("versionInfo", versionInfo);
            reply.addProperty("growUpSignIndication", 0);
        }
        reply.addProperty("errorCode", 0);
        reply.addProperty("errorMessage", "");
        return reply;
    }

    /** uid of the signed-in account when the header carries its token ("Bearer AT" or "Basic b64(AT:AT)"). */
    static String uidOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        if (authorization.startsWith("Bearer ")) {
            return uidOfToken(authorization.substring("Bearer ".length()));
        }
        if (authorization.startsWith("Basic ")) {
            String credential = new String(Base64.decode(authorization.substring("Basic ".length()), Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
            return credential.startsWith("AT:") ? uidOfToken(credential.substring(3)) : null;
        }
        return null;
    }

    private static String uidOfToken(String token) {
        AuthAccount account = AccountAuthManager.getSignedInAccount();
        return account != null && token != null && token.equals(account.getAccessToken()) ? account.getUid() : null;
    }

    private static JsonObject product(String productId) {
        for (JsonElement element : CATALOG.getAsJsonArray("products")) {
            if (string(element.getAsJsonObject(), "productId").equals(productId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] read(String resource) {
        try (InputStream in = OrderServer.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("missing " + resource, e);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String digest(String content) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok() {
        return new Reply().put("retCode", 0).put("retMsg", "success");
    }

    private static Reply fail(int code, String message) {
        return new Reply().put("retCode", code).put("retMsg", message);
    }

    /** A JSON reply built with chained puts. */
    private static final class Reply {
        private final JsonObject mJson = new JsonObject();

        Reply put(String key, Object value) {
            if (value instanceof JsonElement) {
                mJson.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                mJson.addProperty(key, (Number) value);
            } else {
                mJson.addProperty(key, (String) value);
            }
            return this;
        }

        @Override
        public String toString() {
            return mJson.toString();
        }
    }
}
