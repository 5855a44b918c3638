// Stands in for the shop's server (Default.MainURL, a PHP shop interface): an in-process HTTP server on a
// free loopback port, speaking the app interface protocol of Base/Default.java.
package com.zallabex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ShopServer {

    /** One app interface method: gets the decrypted request, returns the envelope's result or throws Fail. */
    public interface Method {
        JsonElement call(Request request) throws Fail;
    }

    /** A reply with response other than 1 and a message. */
    public static class Fail extends Exception {
        final int response;

        public Fail(int response, String message) {
            super(message);
            this.response = response;
        }

        public Fail(String message) {
            this(0, message);
        }
    }

    /** A GET page outside the app interface (HTML or raw JSON): gets the query as request.params, returns the body. */
    public interface Page {
        String get(Request request) throws Fail;
    }

    public static class Session {
        public final String id;
        public String memberId;
        /** The cart of a session that is not logged in (see CartMethods). */
        public final JsonObject cart = new JsonObject();

        Session(String id) {
            this.id = id;
        }
    }

    public static class Request {
        public final Map<String, String> params;
        public final Session session;
        public final Store store;
        /** The server's address, as getBaseUrl gives it. */
        public String baseUrl;

        Request(Map<String, String> params, Session session, Store store) {
            this.params = params;
            this.session = session;
            this.store = store;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The logged-in member, or Fail when the session is not logged in. */
        public JsonObject member() throws Fail {
            JsonObject member = session.memberId == null ? null : store.member(session.memberId);
            if (member == null) {
                throw new Fail("请先登录");
            }
            return member;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final String serverKey;
    private final KeyPair rsa;
    private final byte[] desIv = new byte[8];
    private final Map<String, Method> methods = new HashMap<String, Method>();
    /** Pages by "moudle/control/method", with "/func" added when the query has one. */
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private volatile Store store;
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastReply;

    private ShopServer(String serverKey) throws Exception {
        this.serverKey = serverKey == null ? "" : serverKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
        random.nextBytes(desIv);
        store = Store.load();
        AccountMethods.register(methods);
        BlockMethods.register(methods);
        InviteMethods.register(methods);
        ProductMethods.register(methods, pages);
        CartMethods.register(methods);
        CheckoutMethods.register(methods);
        HomeMethods.register(methods);
        PassportMethods.register(methods);
        UserMethods.register(methods);
        MessageMethods.register(methods);
        CouponMethods.register(methods);
        AddressMethods.register(methods);
        OrderMethods.register(methods);
        PayMethods.register(methods);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 and a free port; serverKey is the app's Default.ServerKey (the sign secret). */
    public static ShopServer start(String serverKey) throws Exception {
        return new ShopServer(serverKey);
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's address with a trailing slash, as Default.MainURL holds it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The RSA public key as Security.RsaKeyFromPem reads it: Base64 of the PEM text. */
    public String getRsaPublicKey() {
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(rsa.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        return Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII));
    }

    /** The 8-byte DES IV. */
    public byte[] getDesIv() {
        return desIv.clone();
    }

    /** The store's test member: member_id, username, password, showname and the rest of its record. */
    public JsonObject testMember() {
        return store.testMember().deepCopy();
    }

    /** The store as it is now, for a test that changes what a screen will be served. */
    public Store store() {
        return store;
    }

    /** The SMS code last issued for mobile (no SMS is sent; the server's log line prints it), or null. */
    public String smsCode(String mobile) {
        JsonElement code = PassportMethods.codes(store).get(mobile);
        return code == null ? null : code.getAsString();
    }

    /** Drops every session and reloads the store from its data file. */
    public void reset() throws IOException {
        sessions.clear();
        store = Store.load();
    }

    /** Milliseconds since the last request ended, or 0 while one is being answered. */
    public long quietFor() {
        return busy.get() > 0 ? 0 : System.currentTimeMillis() - lastReply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/index.php") && "interface".equals(query.get("moudle")) && "app".equals(query.get("control"))) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                send(exchange, 200, "text/plain; charset=utf-8", app(query.get("method"), parseForm(body)));
            } else if (path.endsWith("/index.php") && "site".equals(query.get("moudle")) && "version".equals(query.get("control"))) {
                JsonObject app = store.data.getAsJsonObject("app");
                JsonObject result = new JsonObject();
                result.addProperty("version", app.get("version").getAsString());
                result.addProperty("url", getBaseUrl() + app.get("url").getAsString());
                result.addProperty("content", app.get("content").getAsString());
                send(exchange, 200, "application/json; charset=utf-8", ascii(envelope(1, result, null)));
            } else if (path.endsWith("/index.php") && "interface".equals(query.get("moudle")) && "invite".equals(query.get("control"))
                    && methods.containsKey("invite." + query.get("method"))) {
                // Plain form in, the method's raw JSON out: no session, sign or envelope.
                Request request = new Request(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)), null, store);
                request.baseUrl = getBaseUrl();
                JsonElement reply;
                synchronized (this) {
                    reply = methods.get("invite." + query.get("method")).call(request);
                }
                send(exchange, 200, "application/json; charset=utf-8", ascii(GSON.toJson(reply)));
            } else if (path.endsWith("/index.php") && "interface".equals(query.get("moudle")) && "web".equals(query.get("control"))
                    && "skip_url".equals(query.get("method"))) {
                exchange.getResponseHeaders().set("Location", WebPages.redirect(store, getBaseUrl(), skipUrl(query)));
                exchange.sendResponseHeaders(302, -1);
            } else if (WebPages.page(store, path, query) != null) {
                send(exchange, 200, "text/html; charset=utf-8", WebPages.page(store, path, query));
            } else if (path.endsWith("/index.php") && pages.containsKey(pageKey(query))) {
                String body = pages.get(pageKey(query)).get(new Request(query, null, store));
                send(exchange, 200, body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", body);
            } else if (path.endsWith("/index.php") && "plugin".equals(query.get("moudle")) && "distribution".equals(query.get("plugin_name"))) {
                send(exchange, 200, "application/json; charset=utf-8", ascii(GSON.toJson(HomeMethods.distribution(store, query))));
            } else if (path.equals("/test.json")) {
                JsonObject member = store.testMember();
                JsonObject account = new JsonObject();
                account.add("name", member.get("username"));
                account.add("password", member.get("password"));
                send(exchange, 200, "application/json; charset=utf-8", ascii(GSON.toJson(account)));
            } else if (path.endsWith(".png")) {
                sendBytes(exchange, 200, "image/png", placeholderPng(path));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "error");
        } finally {
            exchange.close();
            lastReply = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private static String pageKey(Map<String, String> query) {
        String key = query.get("moudle") + "/" + query.get("control") + "/" + query.get("method");
        return query.containsKey("func") ? key + "/" + query.get("func") : key;
    }

    /** One app interface call: decrypt, check the sign and the session, run the method, encrypt the envelope. */
    private String app(String name, Map<String, String> form) {
        String deskey;
        Map<String, String> params = new HashMap<String, String>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            // Default.AddDesKey sends the key twice (GetDesURL once): the first 8 characters are the key.
            deskey = new String(cipher.doFinal(base64(form.get("des_key"))), StandardCharsets.UTF_8).substring(0, 8);
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (!field.getKey().equals("des_key")) {
                    params.put(field.getKey(), new String(des(Cipher.DECRYPT_MODE, deskey, base64(field.getValue())), StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            return ascii(envelope(0, null, "参数解密失败"));
        }
        if (!sign(params).equals(params.get("sign"))) {
            return encrypt(deskey, envelope(0, null, "签名错误"));
        }
        Session session;
        if ("get_session_id".equals(name)) {
            session = new Session(newSessionId());
            sessions.put(session.id, session);
            return encrypt(deskey, envelope(1, new JsonPrimitive(session.id), null));
        }
        session = sessions.get(params.containsKey("session_id") ? params.get("session_id") : "");
        if (session == null) {
            // Plain, not encrypted: Default.PostServerInfo looks for -2 and this text in the raw reply.
            return envelope(-2, null, "未初始化会话");
        }
        Method method = methods.get(name);
        if (method == null) {
            return encrypt(deskey, envelope(0, null, "接口不存在：" + name));
        }
        params.remove("sign");
        params.remove("session_id");
        try {
            JsonElement result;
            synchronized (this) {
                result = method.call(new Request(params, session, store));
            }
            return encrypt(deskey, envelope(1, result, null));
        } catch (Fail fail) {
            return encrypt(deskey, envelope(fail.response, null, fail.getMessage()));
        }
    }

    /** skip_url's url, DES-decrypted with the RSA-sent key as Default.GetDesURL encrypts it. */
    private String skipUrl(Map<String, String> query) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        String deskey = new String(cipher.doFinal(base64(query.get("des_key"))), StandardCharsets.UTF_8).substring(0, 8);
        return new String(des(Cipher.DECRYPT_MODE, deskey, base64(query.get("url"))), StandardCharsets.UTF_8);
    }

    /** MD5 of the sorted plain "k=v&..." string (sign left out) followed by the server key, as Default builds it. */
    private String sign(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + serverKey).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        return id.toString();
    }

    static String envelope(int response, JsonElement result, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("response", response);
        if (response == 1) {
            json.add("result", result);
        } else {
            json.addProperty("message", message);
        }
        return GSON.toJson(json);
    }

    /** The request's DES key, then the envelope DES-encrypted with it (Base64), as Default.CheckServerStatus reads it. */
    private String encrypt(String deskey, String json) {
        try {
            return deskey + Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, deskey, ascii(json).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] des(int mode, String deskey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(deskey.getBytes(StandardCharsets.US_ASCII), "DES"), new IvParameterSpec(desIv));
        return cipher.doFinal(data);
    }

    /** JSON text with every non-ASCII character written as a \\u escape, so the client's charset does not matter. */
    static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    private static byte[] base64(String value) {
        // A '+' that reached us unencoded was read as a space.
        return Base64.getMimeDecoder().decode(value.replace(' ', '+'));
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** A small solid-colour PNG; the colour follows from the path, so different images differ. */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
