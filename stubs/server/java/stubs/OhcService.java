// Stand-in for the OHC charge offerwall servers that com.zalnomex.ohccharge calls: the offer hosts
// (w6.offerwall.example for the activity, w6.rewards-host.example for the fragment: exclusion list, offer list with the
// design, join), the reward host api.rewards.example (CPI confirm, rewards list) and inquiry.example (inquiry form).
// Offers and design come from stubs/data/ohc-offers.json; joins, rewards and inquiries are kept in memory.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OhcService {
    private final JsonObject data;
    private final List<Map<String, String>> joins = new ArrayList<>();
    private final List<Map<String, String>> rewards = new ArrayList<>();
    private final List<Map<String, String>> inquiries = new ArrayList<>();

    private OhcService() throws IOException {
        data = JsonParser.parseString(StubServer.data("ohc-offers.json")).getAsJsonObject();
    }

    static void register(StubServer server) throws IOException {
        OhcService service = new OhcService();
        server.route("w6.offerwall.example", service::lookUpThenOffers);
        server.route("w6.rewards-host.example", service::lookUpThenOffers);
        server.route("api.rewards.example", service::rewards);
        server.route("inquiry.example", service::inquiry);
    }

    /** The join lookup searches every join, so it answers a moment after an offer list asked at the same time. */
    private void lookUpThenOffers(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/charge/api/selectAdidJoininfo.do")) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        offers(exchange);
    }

    private synchronized void offers(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("/charge/join.do") && blank(p.get("mId"))) {
            // the lists are kept per media, so none without its id (a join without it answers E15)
            StubServer.send(exchange, 400, "text/plain", "mId required");
        } else if (path.endsWith("/charge/api/selectAdidJoininfo.do")) {
            // the offers this user joined already (the SDK drops them from its lists)
            JsonArray list = new JsonArray();
            for (Map<String, String> join : joins) {
                if (join.get("mId").equals(p.get("mId")) && sameUser(join, p.get("uId"), p.get("andId"), p.get("adId"))) {
                    list.add(publicOffer(offer(join.get("eId"))));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            StubServer.json(exchange, answer.toString());
        } else if (path.endsWith("/charge/banner/offerList.do")) {
            JsonArray list = new JsonArray();
            for (JsonElement offer : data.getAsJsonArray("offers")) list.add(publicOffer(offer.getAsJsonObject()));
            JsonObject answer = new JsonObject();
            answer.addProperty("blackCount", "0");
            answer.add("list", list);
            answer.add("sdkDesign", data.getAsJsonObject("sdkDesign"));
            StubServer.json(exchange, answer.toString());
        } else if (path.endsWith("/charge/join.do")) {
            StubServer.json(exchange, join(p));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Join (the offers' advr_link_url): E00 with the landing URL, E05 joined already, E15 no such offer. */
    private String join(Map<String, String> p) {
        JsonObject offer = offer(p.get("eId"));
        JsonObject answer = new JsonObject();
        // the SDK sends its user ids in etc1..etc3, in an order set by the design's andid_used
        boolean andIdFirst = "true".equals(data.getAsJsonObject("sdkDesign").get("andid_used").getAsString());
        String uId = andIdFirst ? p.get("etc2") : p.get("etc1");
        String andId = andIdFirst ? p.get("etc1") : p.get("etc3");
        if (offer == null || p.get("mId") == null || p.get("mId").isEmpty()) {
            answer.addProperty("resultCode", "E15");
            return answer.toString();
        }
        for (Map<String, String> join : joins) {
            if (join.get("mId").equals(p.get("mId")) && join.get("eId").equals(p.get("eId")) && sameUser(join, uId, andId, p.get("adId"))) {
                answer.addProperty("resultCode", "E05");
                return answer.toString();
            }
        }
        joins.add(Map.of("mId", p.get("mId"), "eId", p.get("eId"), "uId", String.valueOf(uId), "andId", String.valueOf(andId),
                "adId", String.valueOf(p.get("adId")), "date", LocalDate.now().toString()));
        answer.addProperty("resultCode", "E00");
        answer.addProperty("url", offer.get("landing_url").getAsString());
        return answer.toString();
    }

    private synchronized void rewards(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/charge/commit/callback.do")) {
            // CPI confirm: pays the joined offer of this ad id once (E00), E05 when paid already, E01 when never joined
            JsonObject answer = new JsonObject();
            Map<String, String> joined = null;
            for (Map<String, String> join : joins) {
                if (join.get("mId").equals(p.get("mId")) && join.get("eId").equals(p.get("eId")) && join.get("adId").equals(p.get("adId"))) {
                    joined = join;
                }
            }
            if (joined == null) {
                answer.addProperty("resultCode", "E01");
            } else if (paid(joined)) {
                answer.addProperty("resultCode", "E05");
            } else {
                rewards.add(Map.of("join", String.valueOf(joins.indexOf(joined)), "date", LocalDate.now().toString()));
                answer.addProperty("resultCode", "E00");
            }
            StubServer.json(exchange, answer.toString());
        } else if (path.endsWith("/charge/api/select2.do")) {
            JsonArray list = new JsonArray();
            for (Map<String, String> reward : rewards) {
                Map<String, String> join = joins.get(Integer.parseInt(reward.get("join")));
                if (!join.get("mId").equals(p.get("mId")) || !sameUser(join, p.get("uId"), p.get("uId"), null)) continue;
                JsonObject offer = offer(join.get("eId"));
                JsonObject item = new JsonObject();
                item.addProperty("eId", join.get("eId"));
                item.addProperty("title", offer.get("title").getAsString());
                item.addProperty("img1", offer.get("img").getAsString());
                item.addProperty("rewardPrice", Integer.parseInt(offer.get("price").getAsString()));
                item.addProperty("usedate", reward.get("date"));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            StubServer.json(exchange, answer.toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    private boolean paid(Map<String, String> join) {
        String index = String.valueOf(joins.indexOf(join));
        return rewards.stream().anyMatch(r -> r.get("join").equals(index));
    }

    /** Inquiry form: E00 stored, E01 a field missing or wrong, E05 the daily limit for this user and offer reached. */
    private synchronized void inquiry(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String today = LocalDate.now().toString();
        String code;
        if (offer(p.get("eId")) == null || blank(p.get("mId")) || blank(p.get("uId")) || blank(p.get("userName"))
                || blank(p.get("content")) || p.get("email") == null || !p.get("email").contains("@")
                || p.get("mdn") == null || !p.get("mdn").matches("\\d{11}")) {
            code = "E01";
        } else {
            long sent = inquiries.stream().filter(q -> q.get("mId").equals(p.get("mId")) && q.get("uId").equals(p.get("uId"))
                    && q.get("eId").equals(p.get("eId")) && q.get("date").equals(today)).count();
            if (sent >= data.get("inquiryDailyLimit").getAsInt()) {
                code = "E05";
            } else {
                inquiries.add(Map.of("mId", p.get("mId"), "uId", p.get("uId"), "eId", p.get("eId"), "userName", p.get("userName"),
                        "email", p.get("email"), "content", p.get("content"), "mdn", p.get("mdn"), "date", today));
                code = "E00";
            }
        }
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", "{\"resultCode\":\"" + code + "\"}");
    }

    private JsonObject offer(String eId) {
        for (JsonElement offer : data.getAsJsonArray("offers")) {
            if (offer.getAsJsonObject().get("eId").getAsString().equals(eId)) return offer.getAsJsonObject();
        }
        return null;
    }

    /** An offer as the list answers carry it (the landing URL is given only on join). */
    private static JsonObject publicOffer(JsonObject offer) {
        JsonObject copy = offer.deepCopy();
        copy.remove("landing_url");
        return copy;
    }

    /** The same user when any id that the SDK knows (user id, Android id, ad id) matches. */
    private static boolean sameUser(Map<String, String> join, String uId, String andId, String adId) {
        return (!blank(uId) && (uId.equals(join.get("uId")) || uId.equals(join.get("andId"))))
                || (!blank(andId) && andId.equals(join.get("andId")))
                || (!blank(adId) && adId.equals(join.get("adId")));
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }
}
