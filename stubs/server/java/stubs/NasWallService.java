// Stand-in for the NAS offerwall (host naswall.example) that com.ixvofen.naswall.NASWall opens in the browser:
// GET /wall?app=&user=&adid=&test= is the user's offerwall page (offers of stubs/data/naswall-offers.json, the user's
// points), GET /join?user=&offer= records a join and sends the browser on to the offer, POST /complete?user=&offer= is
// the advertiser's report that a joined offer was done and credits its points once, GET /points?user= tells the points.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class NasWallService {
    private final Map<String, Long> points = new ConcurrentHashMap<>();
    /** user|offer id → "joined" or "completed" */
    private final Map<String, String> joins = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        NasWallService service = new NasWallService();
        server.route("naswall.example", service::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String user = p.getOrDefault("user", "");
        try {
            JSONObject offer = offer(p.getOrDefault("offer", ""));
            String key = user + "|" + p.get("offer");
            if (user.isEmpty()) {
                StubServer.send(exchange, 400, "text/plain; charset=utf-8", "사용자 ID가 없습니다.");
            } else if (path.equals("/wall")) {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", page(user, "1".equals(p.get("test"))));
            } else if (path.equals("/join") && offer != null) {
                joins.putIfAbsent(key, "joined");
                exchange.getResponseHeaders().set("Location", offer.getString("link"));
                StubServer.send(exchange, 302, "text/plain", "");
            } else if (path.equals("/complete") && offer != null) {
                boolean credit = "joined".equals(joins.get(key));
                if (credit) {
                    joins.put(key, "completed");
                    points.merge(user, offer.getLong("point"), Long::sum);
                }
                StubServer.json(exchange, new JSONObject().put("result", credit ? "ok" : joins.containsKey(key) ? "already" : "not_joined")
                        .put("point", points.getOrDefault(user, 0L)).toString());
            } else if (path.equals("/points")) {
                StubServer.json(exchange, new JSONObject().put("user", user).put("point", points.getOrDefault(user, 0L)).toString());
            } else {
                StubServer.send(exchange, 404, "text/plain", "no such path or offer " + path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject offer(String id) throws IOException, JSONException {
        JSONArray offers = new JSONArray(StubServer.data("naswall-offers.json"));
        for (int i = 0; i < offers.length(); i++) {
            if (String.valueOf(offers.getJSONObject(i).getInt("id")).equals(id)) return offers.getJSONObject(i);
        }
        return null;
    }

    private String page(String user, boolean test) throws IOException, JSONException {
        StringBuilder list = new StringBuilder();
        JSONArray offers = new JSONArray(StubServer.data("naswall-offers.json"));
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            String state = joins.get(user + "|" + o.getInt("id"));
            list.append("<li>").append(o.getString("title")).append(" +").append(o.getLong("point")).append("P ")
                    .append(state == null ? "<a href=\"/join?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                            + "&amp;offer=" + o.getInt("id") + "\">참여</a>" : "completed".equals(state) ? "(적립 완료)" : "(참여 중)")
                    .append("</li>\n");
        }
        return "<html><head><meta charset=\"utf-8\"><title>NAS 오퍼월</title></head><body>\n"
                + (test ? "<p>테스트 모드</p>\n" : "")
                + "<p>보유 포인트: " + points.getOrDefault(user, 0L) + "P</p>\n<ul>\n" + list + "</ul>\n</body></html>\n";
    }
}
