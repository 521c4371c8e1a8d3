// Replacement for the cafe's API server (https://api.loyalty-service.example/, which can't be had), for development and tests.
package example.loyaltyservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory loyalty API: serves the cafes of a data file, registers users by SMS code (the SMS is
 * printed on stdout), keeps their profiles and points, hands out QR tokens and takes support
 * messages. Error codes: 1 bad request or missing login, 2 user not found, 3 wrong code,
 * 4 unknown transaction, 5 bad phone format, 7 blocked phone.
 */
public class LoyaltyApiServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** Profile fields that earn points once: request/answer key, key in the cafe's "points", flag prefix. */
    private static final String[][] REWARDED = {
            {"name", "name", "name"}, {"surname", "surname", "surname"}, {"phone", "phone", "phone"},
            {"email", "email", "email"}, {"birthDate", "birthdate", "birthdate"}};
    private static final String[] PROFILE_FIELDS = {
            "name", "surname", "phone", "email", "birthDate", "vkUserId", "fbUserId", "okUserId", "glUserId"};

    private static final class User {
        final String id;
        final Map<String, String> fields = new HashMap<>();
        final Set<String> filled = new HashSet<>();
        boolean phoneValidated;
        int points;
        String lastOperationDate = "";
        String qrToken;

        User(String id, String phone) {
            this.id = id;
            for (String f : PROFILE_FIELDS) fields.put(f, "");
            fields.put("phone", phone);
        }
    }

    private static final class Transaction {
        final String appId, login, code;

        Transaction(String appId, String login, String code) {
            this.appId = appId;
            this.login = login;
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final File dir;
    private final JSONObject cafes;
    private final Set<String> blockedPhones = new HashSet<>();
    private final Map<String, Map<String, User>> users = new HashMap<>();   // appId -> userId -> user
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<String> supportMessages = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public LoyaltyApiServer(File dataFile) throws IOException {
        dir = dataFile.getAbsoluteFile().getParentFile();
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            cafes = data.getJSONObject("cafes");
            JSONArray blocked = data.optJSONArray("blockedPhones");
            for (int i = 0; blocked != null && i < blocked.length(); i++) blockedPhones.add(blocked.getString(i));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loyalty-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public synchronized String getLastCode(String login) {
        return lastCodes.get(login);
    }

    public synchronized List<String> getSupportMessages() {
        return new ArrayList<>(supportMessages);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = jsonReply(500, "{\"success\":0,\"errorText\":\"Внутренняя ошибка сервера\"}");
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Reply route(String method, String path, byte[] body) throws Exception {
        String[] p = path.replaceFirst("^/+", "").split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && p.length == 3 && p[0].equals("data") && p[1].equals("object")) {
            if (!cafes.has(p[2])) return notFound();
            String escapedBase = JSONObject.quote(getBaseUrl());
            escapedBase = escapedBase.substring(1, escapedBase.length() - 1);
            return jsonReply(200, cafes.getJSONObject(p[2]).toString().replace("{server}", escapedBase));
        }
        if (get && p.length == 2 && p[0].equals("files")) return file(p[1]);
        if (get && p.length == 4 && p[0].equals("data") && p[1].equals("client")) {
            if (!cafes.has(p[2])) return notFound();
            return userInfo(p[2], p[3]);
        }
        if (!post || p.length < 2 || !p[0].equals("client")) return notFound();

        boolean register = p.length == 4 && p[1].equals("register") && p[3].equals("android");
        boolean update = p.length == 4 && p[1].equals("update");
        boolean support = p.length == 4 && p[1].equals("support");
        boolean qrToken = p.length == 2 && p[1].equals("qr_token.php");
        if (!register && !update && !support && !qrToken) return notFound();
        if (!qrToken && !cafes.has(p[2])) return notFound();
        JSONObject data = formData(body);
        if (data == null) return fail(400, 1, "Некорректный запрос");

        if (register) return register(p[2], data);
        if (qrToken) {
            User user = findUser(null, data.optString("userId"));
            if (user == null) return fail(404, 2, "Пользователь не найден");
            user.qrToken = UUID.randomUUID().toString().replace("-", "");
            return ok(success().put("token", user.qrToken));
        }
        User user = findUser(p[2], p[3]);
        if (user == null) return fail(200, 2, "Пользователь не найден");
        if (update) return update(p[2], user, data);
        String text = data.optString("text");
        supportMessages.add(text);
        System.out.println("Support message from " + user.id + " (" + user.fields.get("phone") + "): " + text);
        return ok(success());
    }

    private Reply register(String appId, JSONObject data) throws JSONException {
        String login = data.isNull("login") ? "" : data.optString("login").trim();
        if (login.isEmpty()) return fail(200, 1, "Не указан номер телефона");
        if (!login.matches("\\+7\\d{10}")) return fail(200, 5, "Неверный формат номера телефона");
        String txId = data.isNull("transactionId") ? null : data.optString("transactionId");
        Transaction tx = txId == null ? null : transactions.get(txId);
        boolean txMatches = tx != null && tx.login.equals(login) && tx.appId.equals(appId);

        if (data.isNull("password")) {   // first request or resend: a new code in a new transaction
            if (txMatches) transactions.remove(txId);
            String code = String.valueOf(10000 + random.nextInt(90000));
            String newId = UUID.randomUUID().toString();
            transactions.put(newId, new Transaction(appId, login, code));
            lastCodes.put(login, code);
            System.out.println("SMS to " + login + ": code " + code);
            return ok(success().put("transactionId", newId));
        }
        if (!txMatches) return fail(200, 4, "Сеанс подтверждения не найден, запросите код повторно");
        if (!tx.code.equals(data.optString("password").trim())) return fail(200, 3, "Неверный код подтверждения");

        transactions.remove(txId);
        Map<String, User> appUsers = users.computeIfAbsent(appId, k -> new HashMap<>());
        User user = null;
        for (User u : appUsers.values()) if (u.fields.get("phone").equals(login)) user = u;
        boolean recovery = user != null;
        if (user == null) {
            user = new User(UUID.randomUUID().toString(), login);
            appUsers.put(user.id, user);
        }
        user.phoneValidated = true;
        return ok(success().put("userId", user.id).put("isAccountRecovery", recovery ? 1 : 0));
    }

    private Reply userInfo(String appId, String userId) throws JSONException {
        User user = findUser(appId, userId);
        if (user == null) return fail(200, 2, "Пользователь не найден");
        if (blockedPhones.contains(user.fields.get("phone")))
            return fail(200, 7, "Ваша учётная запись заблокирована");
        JSONObject o = success();
        for (String f : PROFILE_FIELDS) o.put(f, user.fields.get(f));
        o.put("phoneValidated", user.phoneValidated ? 1 : 0);
        o.put("points", user.points);
        o.put("lastOperationDate", user.lastOperationDate);
        for (String[] r : REWARDED) o.put(r[2] + "Filled", user.filled.contains(r[0]) ? "1" : "0");
        return ok(o);
    }

    private Reply update(String appId, User user, JSONObject data) throws JSONException {
        for (String f : PROFILE_FIELDS) {
            if (data.has(f)) user.fields.put(f, data.isNull(f) ? "" : data.optString(f).trim());
        }
        JSONObject points = cafes.getJSONObject(appId).optJSONObject("points");
        for (String[] r : REWARDED) {
            if (!user.fields.get(r[0]).isEmpty() && user.filled.add(r[0])) {
                user.points += points == null ? 0 : points.optInt(r[1], 0);
                user.lastOperationDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
            }
        }
        return ok(success());
    }

    private Reply file(String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("..") || name.contains("\\") || !f.isFile()) return notFound();
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".json") ? JSON_TYPE : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** The user with that id, in the given app or (appId null) in any app. */
    private User findUser(String appId, String userId) {
        for (Map.Entry<String, Map<String, User>> e : users.entrySet()) {
            if ((appId == null || e.getKey().equals(appId)) && e.getValue().containsKey(userId))
                return e.getValue().get(userId);
        }
        return null;
    }

    /** The JSON of the "data" field of a form-encoded body, or null when absent or not JSON. */
    private static JSONObject formData(byte[] body) {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || !URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) continue;
            try {
                return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static Reply ok(JSONObject o) {
        return jsonReply(200, o.toString());
    }

    private static Reply fail(int status, int code, String text) throws JSONException {
        return jsonReply(status, new JSONObject().put("success", 0).put("errorCode", code)
                .put("errorText", text).toString());
    }

    private static Reply notFound() {
        return jsonReply(404, "{\"success\":0,\"errorText\":\"Не найдено\"}");
    }

    private static Reply jsonReply(int status, String json) {
        return new Reply(status, JSON_TYPE, json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/data/cafes.json");
        LoyaltyApiServer api = new LoyaltyApiServer(dataFile);
        api.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("Loyalty API server at " + api.getBaseUrl());
        new CountDownLatch(1).await();   // the request threads are daemons, so keep the JVM alive
    }
}
