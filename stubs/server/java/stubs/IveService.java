// Stand-in for the Ive offerwall API (host ive-api.example) that kr.mibemex.offerwall_sdk calls: the ad list from
// stubs/data/ive-ads.json paged by offset/limit (refused without the app's token), joins (install ads are rewarded on
// completion, others at once), completions reported after install, and the points of each media user (appcode + uid),
// kept in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IveService {
    /** point per appcode|uid */
    private final Map<String, Long> points = new ConcurrentHashMap<>();
    /** join per appcode|ads_idx|dvc: the uid that joined, and whether it has been completed */
    private final Map<String, String> joins = new ConcurrentHashMap<>();
    private final Map<String, Boolean> completed = new ConcurrentHashMap<>();
    private int clicks;

    static void register(StubServer server) {
        IveService service = new IveService();
        server.route("ive-api.example", service::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String appcode = p.getOrDefault("appcode", "");
        JSONObject out = new JSONObject();
        if (appcode.isEmpty()) {
            result(out, "-100", "appcode가 없습니다.");
        } else if (path.equals("/sdk/ad/list") && p.getOrDefault("token", "").isEmpty()) {
            result(out, "-100", "token이 없습니다.");
        } else if (path.equals("/sdk/ad/list")) {
            list(p, out);
        } else if (path.equals("/sdk/ad/join")) {
            join(appcode, p, out);
        } else if (path.equals("/sdk/ad/complete")) {
            complete(appcode, p, out);
        } else if (path.equals("/sdk/media_user/get_point") || path.equals("/sdk/media_user/use_point")) {
            String uid = p.getOrDefault("uid", "");
            if (uid.isEmpty()) {
                result(out, "-100", "uid가 없습니다.");
            } else {
                String key = appcode + "|" + uid;
                long held = points.getOrDefault(key, 0L);
                long use = path.endsWith("use_point") ? Long.parseLong(p.getOrDefault("point", "0")) : 0;
                if (use < 0 || use > held) {
                    result(out, "-301", "포인트가 부족합니다.");
                } else {
                    points.put(key, held - use);
                    result(out, "S", "").put("point", held - use);
                }
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such path " + path);
            return;
        }
        StubServer.json(exchange, out.toString());
    }

    private static JSONObject result(JSONObject out, String code, String message) throws JSONException {
        return out.put("result", code).put("message", message);
    }

    private static JSONObject catalogue() throws IOException, JSONException {
        return new JSONObject(StubServer.data("ive-ads.json"));
    }

    private static JSONObject findAd(String adsIdx) throws IOException, JSONException {
        JSONArray ads = catalogue().getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("ads_idx").equals(adsIdx)) return ads.getJSONObject(i);
        }
        return null;
    }

    private void list(Map<String, String> p, JSONObject out) throws IOException, JSONException {
        JSONObject cat = catalogue();
        JSONArray ads = cat.getJSONArray("ads");
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "100"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < ads.length() && i < offset + limit; i++) {
            JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
            ad.remove("landing_url");
            page.put(ad);
        }
        result(out, "S", "").put("point_name", cat.getString("point_name")).put("join_texts", cat.getJSONObject("join_texts"))
                .put("join_text_default", cat.getString("join_text_default")).put("list_data", page);
    }

    private void join(String appcode, Map<String, String> p, JSONObject out) throws IOException, JSONException {
        JSONObject ad = findAd(p.getOrDefault("ads_idx", ""));
        String uid = p.getOrDefault("uid", "");
        String key = appcode + "|" + p.get("ads_idx") + "|" + p.getOrDefault("dvc", "");
        if (ad == null || uid.isEmpty()) {
            result(out, "-100", "참여할 수 없는 광고입니다.");
        } else if (completed.getOrDefault(key, false)) {
            result(out, "-104", "이미 참여한 광고입니다.");
        } else {
            joins.put(key, uid);
            boolean install = ad.getInt("ad_type") == 1;
            if (!install) {
                // visit ads are rewarded at the join
                completed.put(key, true);
                points.merge(appcode + "|" + uid, ad.getLong("point"), Long::sum);
            }
            String landing = ad.getString("landing_url");
            result(out, "S", "").put("url", landing + (landing.contains("?") ? "&" : "?") + "click_id=" + (++clicks))
                    .put("rewarded", !install);
        }
    }

    private void complete(String appcode, Map<String, String> p, JSONObject out) throws IOException, JSONException {
        String key = appcode + "|" + p.get("ads_idx") + "|" + p.getOrDefault("dvc", "");
        String uid = joins.get(key);
        JSONObject ad = findAd(p.getOrDefault("ads_idx", ""));
        if (uid == null || ad == null) {
            result(out, "-101", "참여 기록이 없습니다.");
        } else if (completed.getOrDefault(key, false)) {
            result(out, "-104", "이미 적립된 광고입니다.");
        } else {
            completed.put(key, true);
            long point = points.merge(appcode + "|" + uid, ad.getLong("point"), Long::sum);
            result(out, "S", "").put("point", point);
        }
    }
}
