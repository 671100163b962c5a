// Stand-in for the app's own backend (com.belvelor.secret): the REST API under https://chat-backend.example/api/ (sign-up
// with phone OTP, points and time tickets, partner matching, QnA), the file store at https://backend.example/api/
// (upload/download URLs) and the two policy pages at http://policy-host.example/. Users, OTPs, points, tickets, pairings,
// files and questions live in memory; the product catalogue is stubs/data/backend-config.json. Accounts on the chat server
// (ChatServer) are created at registration: user name = the request's deviceId, password = the secret returned.
//
// Chat messages (XMPP, domain chat-backend.example). Every message the app's clients exchange is a <message type="chat">
// whose <body> is the JSON of the app's ChatMessage(body, type), as Gson writes it: {"body":"<body>","type":"<type>"}.
// The backend sends two such messages itself, from the server's own address "chat-backend.example" (a JID without local
// part or resource) to the user's bare JID <deviceId lower-cased>@chat-backend.example (kept while the user is offline):
//   {"body":"<partner bare JID>","type":"connected"}    chat/connect (or the startup call after the app's chat login, a
//                                                       connect without filters) paired this user with a waiting
//                                                       partner who is online on the chat server at that JID;
//   {"body":"<partner bare JID>","type":"disconnected"} the partner left through chat/cancel.
// Partner JIDs are lower case, as Smack writes them; the server matches user names case-insensitively.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BackendService {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> GENDERS = Arrays.asList("male", "female", "foreigner");

    private static JsonObject config;
    private static final Map<String, User> byDevice = new HashMap<>();
    private static final Map<String, User> bySecret = new HashMap<>();
    private static final Map<String, User> byHeaderToken = new HashMap<>();
    private static final Map<String, String> otps = new HashMap<>();       // phone -> OTP sent by "SMS"
    private static final Map<String, String> otpTokens = new HashMap<>();  // token of a verified OTP -> phone
    private static final List<User> waiting = new ArrayList<>();
    /** Chat notices a request causes: sent once its reply is written, as the app reads the reply (waiting) first. */
    private static final ThreadLocal<List<Runnable>> afterReply = ThreadLocal.withInitial(ArrayList::new);
    /** Sends them a moment after the reply: the time a phone's main thread takes to handle it (the app's order). */
    private static final ScheduledExecutorService NOTICES = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "chat-notices");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, User> purchases = new HashMap<>();    // purchase token -> user credited
    private static final Map<String, Upload> files = new HashMap<>();
    private static final List<String[]> reports = new ArrayList<>();

    static final class User {
        String deviceId, gender, phone, secret, token;
        long points, ticketStart, ticketSeconds;
        Wish wish;       // set while waiting for a partner
        User partner;
        final List<JsonObject> questions = new ArrayList<>();
    }

    /** What a waiting user asked for. */
    static final class Wish {
        String gender;
        Double km, lat, lon;
        long cost;
    }

    static final class Upload {
        byte[] data;
        String type;
    }

    static void register(StubServer server) throws IOException {
        config = JsonParser.parseString(StubServer.data("backend-config.json")).getAsJsonObject();
        server.route("chat-backend.example", BackendService::api);
        server.route("backend.example", BackendService::files);
        server.route("policy-host.example", BackendService::policy);
    }

    // ---- https://chat-backend.example/api/ ----

    private static void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = ex.getRequestMethod() + " " + (path.startsWith("/api/") ? path.substring(5) : path);
        JsonObject in;
        try {
            String text = "POST".equals(ex.getRequestMethod()) ? StubServer.body(ex) : "";
            in = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(ex, 400, obj("responseCode", 400, "responseMessage", "malformed JSON"));
            return;
        }
        int status = 200;
        JsonObject out;
        synchronized (BackendService.class) {
            User user = user(ex);
            switch (op) {
                case "POST otp": out = otp(in); break;
                case "GET test/otp": out = readOtp(StubServer.params(ex).get("phone")); status = out == null ? 404 : 200; break;
                case "POST verifyOtp": out = verifyOtp(in); break;
                case "POST user/check":
                    out = new JsonObject();
                    status = byDevice.containsKey(str(in, "userId")) ? 403 : 200;
                    break;
                case "POST user/register": out = register(in, ex.getRequestHeaders()); break;
                case "GET startup":
                    // the app calls it once logged in to chat: from then on the user waits for a partner
                    if (user != null) connect(user, new JsonObject());
                    out = obj("connectionDetails", obj("host", ChatServer.DOMAIN, "port", 5222, "domain", ChatServer.DOMAIN));
                    break;
                case "GET statuscheck": out = obj("status", "ok", "serverTime", System.currentTimeMillis()); break;
                case "GET premium/config": out = config.getAsJsonObject("premium"); break;
                case "POST test/answer": out = obj("answered", answer(str(in, "question"), str(in, "answer"))); break;
                default:
                    out = user == null ? obj("responseCode", 401, "responseMessage", "unknown user") : userOp(op, user, in);
                    status = user == null ? 401 : out == null ? 404 : 200;
            }
        }
        if (status == 404 && out == null) StubServer.send(ex, 404, "text/plain", "no such endpoint: " + op);
        else reply(ex, status, out);
        List<Runnable> notices = new ArrayList<>(afterReply.get());
        afterReply.get().clear();
        if (!notices.isEmpty()) NOTICES.schedule(() -> notices.forEach(Runnable::run), 250, TimeUnit.MILLISECONDS);
    }

    private static JsonObject userOp(String op, User user, JsonObject in) {
        switch (op) {
            case "GET premium/availability":
                return obj("remainingPoints", user.points, "timeRemaining", user.ticketSeconds, "startTime", user.ticketStart);
            case "POST chat/connect": return connect(user, in);
            case "POST chat/cancel":
                leave(user, true);
                return obj("responseCode", 0);
            case "POST shop/timetoken": return buyTimeToken(user, str(in, "productId"));
            case "POST shop/points": return creditPoints(user, str(in, "productId"), str(in, "purchaseToken"));
            case "POST shop/confirmdistance": return confirmDistance(user, str(in, "productId"));
            case "POST qna/question": {
                String question = str(in, "question");
                if (question == null || question.trim().isEmpty()) return obj("responseCode", 1, "responseMessage", "empty question");
                user.questions.add(0, obj("question", question, "answer", null, "lastUpdateTime", System.currentTimeMillis()));
                return obj("responseCode", 0);
            }
            case "GET qna/answers": {
                JsonArray list = new JsonArray();
                for (JsonObject q : user.questions) list.add(q);
                return obj("questionAnswer", list);
            }
            case "POST report":
                if (user.partner != null) reports.add(new String[]{user.deviceId, user.partner.deviceId});
                return obj("responseCode", 0);
            default:
                return null;
        }
    }

    /** The user of a request: by the secret issued at registration, else by the user_token header or device id. */
    private static User user(HttpExchange ex) {
        Headers headers = ex.getRequestHeaders();
        String secret = headers.getFirst("user_secret");
        User user = secret == null ? null : bySecret.get(secret);
        String token = headers.getFirst("user_token");
        if (user == null && token != null) user = byHeaderToken.containsKey(token) ? byHeaderToken.get(token) : byDevice.get(token);
        return user;
    }

    // sign-up: an OTP goes to the phone ("SMS" readable at GET test/otp?phone=), its check gives an otpToken that
    // user/register takes with the phone number

    private static JsonObject otp(JsonObject in) {
        String phone = phone(str(in, "phoneNumber"));
        if (phone == null) return obj("code", "400", "message", "휴대폰 번호를 확인해 주세요.");
        otps.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return obj("code", "200", "message", "인증번호를 보냈습니다.");
    }

    private static JsonObject readOtp(String phone) {
        String otp = phone(phone) == null ? null : otps.get(phone(phone));
        return otp == null ? null : obj("phoneNumber", phone(phone), "otp", otp);
    }

    private static JsonObject verifyOtp(JsonObject in) {
        String phone = phone(str(in, "phoneNumber"));
        String otp = str(in, "otp");
        if (phone == null || otp == null || !otp.trim().equals(otps.get(phone))) {
            return obj("code", "401", "message", "인증번호가 일치하지 않습니다.");
        }
        otps.remove(phone);
        String otpToken = hex();
        otpTokens.put(otpToken, phone);
        return obj("code", "200", "message", "인증되었습니다.", "otpToken", otpToken);
    }

    private static JsonObject register(JsonObject in, Headers headers) {
        String deviceId = str(in, "deviceId");
        String gender = str(in, "gender");
        String phone = phone(str(in, "phoneNumber"));
        String otpToken = str(in, "otpToken");
        boolean verified = phone != null && otpToken != null && phone.equals(otpTokens.get(otpToken));
        if (deviceId == null || deviceId.isEmpty()) return obj("responseCode", 201, "responseMessage", "기기 정보가 없습니다.");
        User user = byDevice.get(deviceId);
        if (user == null) {
            // a new device signs up once its phone is verified
            if (!verified) return obj("responseCode", 202, "responseMessage", "휴대폰 인증이 필요합니다.");
            if (!GENDERS.contains(gender)) return obj("responseCode", 201, "responseMessage", "성별을 선택해 주세요.");
            user = new User();
            user.deviceId = deviceId;
            user.secret = hex();
            user.token = hex();
            user.points = config.get("signupPoints").getAsLong();
            byDevice.put(deviceId, user);
            bySecret.put(user.secret, user);
        }
        if (GENDERS.contains(gender)) user.gender = gender;
        if (verified) {
            otpTokens.remove(otpToken);
            user.phone = phone;
        }
        if (headers.getFirst("user_token") != null) byHeaderToken.put(headers.getFirst("user_token"), user);
        ChatServer.addUser(deviceId, user.secret);
        return obj("gender", user.gender, "secret", user.secret, "token", user.token, "responseCode", 0, "responseMessage", "OK");
    }

    // ---- matching ----

    private static JsonObject connect(User user, JsonObject in) {
        JsonObject premium = config.getAsJsonObject("premium");
        String genderKey = str(in, "genderFilter");
        String distanceKey = str(in, "distanceFilter");
        JsonObject gender = genderKey == null ? null : premium.getAsJsonObject("genderConfig").getAsJsonObject(genderKey);
        JsonObject distance = distanceKey == null ? null : premium.getAsJsonObject("distanceConfig").getAsJsonObject(distanceKey);
        if ((genderKey != null && gender == null) || (distanceKey != null && distance == null)) {
            return obj("responseCode", 2, "responseMessage", "unknown filter", "remainingPoints", user.points);
        }
        Wish wish = new Wish();
        wish.gender = gender == null ? null : gender.get("productDescription").getAsString();
        wish.km = distance == null ? null : Double.valueOf(distance.get("productDescription").getAsString());
        wish.lat = dbl(in, "lat");
        wish.lon = dbl(in, "lon");
        wish.cost = (gender == null ? 0 : gender.get("pointsRequired").getAsLong())
                + (distance == null ? 0 : distance.get("pointsRequired").getAsLong());
        if (!ticketActive(user) && wish.cost > user.points) {
            return obj("responseCode", 1, "responseMessage", "포인트가 부족합니다.", "remainingPoints", user.points);
        }
        // the client itself tells a previous partner that it left
        leave(user, false);
        for (User other : waiting) {
            // only a user who is on the chat server now can be told its partner
            if (wants(user, wish, other, other.wish) && wants(other, other.wish, user, wish) && ChatServer.online(other.deviceId)) {
                waiting.remove(other);
                user.wish = wish;
                pair(user, other);
                return obj("responseCode", 0, "state", "connected", "remainingPoints", user.points);
            }
        }
        user.wish = wish;
        waiting.add(user);
        return obj("responseCode", 0, "state", "waiting", "remainingPoints", user.points);
    }

    /** Whether a user with this wish accepts the other user (whose own wish gives the other's location). */
    private static boolean wants(User user, Wish wish, User other, Wish others) {
        if (user == other) return false;
        if (wish.gender != null && !wish.gender.equals(other.gender)) return false;
        return wish.km == null || (located(wish) && located(others) && km(wish, others) <= wish.km);
    }

    private static void pair(User a, User b) {
        for (User user : new User[]{a, b}) {
            // filters are paid when they find a partner; a running time ticket makes them free
            if (!ticketActive(user)) user.points -= Math.min(user.points, user.wish.cost);
            user.wish = null;
        }
        a.partner = b;
        b.partner = a;
        afterReply.get().add(() -> ChatServer.send(a.deviceId, message(ChatServer.jid(b.deviceId), "connected")));
        afterReply.get().add(() -> ChatServer.send(b.deviceId, message(ChatServer.jid(a.deviceId), "connected")));
    }

    /** Takes the user out of the queue and out of its pairing; with notify, the partner is told. */
    private static void leave(User user, boolean notify) {
        waiting.remove(user);
        user.wish = null;
        User partner = user.partner;
        user.partner = null;
        if (partner != null && partner.partner == user) {
            partner.partner = null;
            if (notify) ChatServer.send(partner.deviceId, message(ChatServer.jid(user.deviceId), "disconnected"));
        }
    }

    private static String message(String body, String type) {
        return GSON.toJson(obj("body", body, "type", type));
    }

    private static boolean located(Wish wish) {
        return wish.lat != null && wish.lon != null && (wish.lat != 0 || wish.lon != 0);
    }

    /** Great-circle distance in km. */
    private static double km(Wish a, Wish b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- shop ----

    private static boolean ticketActive(User user) {
        return user.ticketStart + user.ticketSeconds * 1000 > System.currentTimeMillis();
    }

    private static JsonObject buyTimeToken(User user, String productId) {
        JsonObject ticket = null;
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("premium").getAsJsonObject("timeTokenConfig").entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            if (e.getKey().equals(productId) || t.get("productId").getAsString().equals(productId)) ticket = t;
        }
        int code = 0;
        if (ticket == null) {
            code = 2;
        } else if (ticket.get("pointsRequired").getAsLong() > user.points) {
            code = 1;
        } else {
            long now = System.currentTimeMillis();
            long left = ticketActive(user) ? (user.ticketStart + user.ticketSeconds * 1000 - now) / 1000 : 0;
            user.points -= ticket.get("pointsRequired").getAsLong();
            user.ticketStart = now;
            user.ticketSeconds = left + ticket.get("time").getAsLong();
        }
        return obj("pointsRemaining", user.points, "timeRemaining", user.ticketSeconds, "startTime", user.ticketStart, "responseCode", code);
    }

    /** A Play purchase of a points product: credited once per purchase token; 1 = token of another user, 3 = unknown. */
    private static JsonObject creditPoints(User user, String sku, String purchaseToken) {
        JsonObject product = null;
        for (JsonElement e : config.getAsJsonObject("premium").getAsJsonObject("pointsConfig").asMap().values()) {
            if (e.getAsJsonObject().get("googlePlayProductId").getAsString().equals(sku)) product = e.getAsJsonObject();
        }
        int code = 0;
        if (product == null || purchaseToken == null) {
            code = 3;
        } else if (purchases.containsKey(purchaseToken)) {
            if (purchases.get(purchaseToken) != user) code = 1;
        } else {
            purchases.put(purchaseToken, user);
            user.points += Long.parseLong(product.get("points").getAsString());
        }
        return obj("responseCode", code, "remainingPoints", user.points, "purchaseToken", purchaseToken, "productId", sku);
    }

    private static JsonObject confirmDistance(User user, String productId) {
        JsonObject product = config.getAsJsonObject("premium").getAsJsonObject("confirmDistanceConfig");
        int code = 0;
        if (!product.get("productId").getAsString().equals(productId)) {
            code = 2;
        } else if (!ticketActive(user)) {
            if (product.get("pointsRequired").getAsLong() > user.points) code = 1;
            else user.points -= product.get("pointsRequired").getAsLong();
        }
        return obj("responseCode", code, "remainingPoints", user.points);
    }

    /** The operator answers every open question with this text (stand-in for the support desk). */
    private static int answer(String question, String answer) {
        int count = 0;
        for (User user : byDevice.values()) {
            for (JsonObject q : user.questions) {
                if (q.get("question").getAsString().equals(question) && q.get("answer").isJsonNull() && answer != null) {
                    q.addProperty("answer", answer);
                    q.addProperty("lastUpdateTime", System.currentTimeMillis());
                    count++;
                }
            }
        }
        return count;
    }

    // ---- https://backend.example/api/: presigned-style upload and download of pictures and voice ----

    private static void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String id = path.startsWith("/api/files/") ? path.substring("/api/files/".length()) : null;
        byte[] data = "PUT".equals(method) ? ex.getRequestBody().readAllBytes() : null;
        Upload upload = null;
        JsonObject out = null;
        int status = 200;
        synchronized (BackendService.class) {
            boolean known = user(ex) != null;
            if ("GET".equals(method) && path.equals("/api/upload/url")) {
                if (!known) status = 401;
                else {
                    id = UUID.randomUUID().toString();
                    files.put(id, new Upload());
                    out = obj("url", "https://backend.example/api/files/" + id, "objectId", id);
                }
            } else if ("GET".equals(method) && path.equals("/api/download/url")) {
                id = StubServer.params(ex).get("objectId");
                if (!known) status = 401;
                else if (id == null || !files.containsKey(id) || files.get(id).data == null) status = 404;
                else out = obj("url", "https://backend.example/api/files/" + id);
            } else if (id != null && "PUT".equals(method)) {
                upload = files.get(id);
                if (upload == null) status = 404;
                else if (upload.data != null) status = 409;
                else {
                    upload.data = data;
                    upload.type = ex.getRequestHeaders().getFirst("Content-Type");
                }
            } else if (id != null && "GET".equals(method)) {
                upload = files.get(id);
                if (upload == null || upload.data == null) status = 404;
            } else {
                status = 404;
            }
        }
        if (out != null) reply(ex, status, out);
        else if (status == 200 && "GET".equals(method)) {
            StubServer.send(ex, 200, upload.type == null ? "application/octet-stream" : upload.type, upload.data);
        } else StubServer.send(ex, status, "text/plain", status == 200 ? "" : "status " + status);
    }

    // ---- http://policy-host.example/admin/api/{service,privacy}policy/<id> ----

    private static void policy(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title = path.startsWith("/admin/api/servicepolicy/") ? "서비스 이용약관"
                : path.startsWith("/admin/api/privacypolicy/") ? "개인정보 처리방침" : null;
        if (title == null) {
            StubServer.send(ex, 404, "text/plain", "no such page");
            return;
        }
        String text = title.startsWith("서비스")
                ? "익명 채팅 서비스를 이용하려면 휴대폰 인증이 필요합니다. 다른 이용자를 존중해 주세요."
                : "휴대폰 번호는 가입 인증에만 쓰이며, 위치는 거리 확인을 수락한 때에만 상대방에게 전달됩니다.";
        StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p><p>문서 번호: "
                + path.substring(path.lastIndexOf('/') + 1) + "</p></body></html>");
    }

    // ---- helpers ----

    private static void reply(HttpExchange ex, int status, JsonObject out) throws IOException {
        StubServer.send(ex, status, "application/json; charset=utf-8", GSON.toJson(out));
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? GSON.toJsonTree(v) : GSON.toJsonTree(String.valueOf(v)));
        }
        return o;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Double dbl(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    /** The digits of a mobile number (10 or 11), or null. */
    private static String phone(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() == 10 || digits.length() == 11 ? digits : null;
    }

    private static String hex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
