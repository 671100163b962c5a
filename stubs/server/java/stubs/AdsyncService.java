// Stand-in for the Adsync ad servers: the Adsync API on adsync-api.example (package list, installed-package report, ad
// list with banners, CPI click, banner images) and the partner detail page on partner.offerwall.example
// (/partner/api_main.php, whose buttons send the SDK its alert("app_cmd>...") commands). Ads and banners come from
// stubs/data/adsync-ads.json; per user it keeps in memory the reported installs, the clicked ads and the completed ones
// (clicked, then reported installed).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AdsyncService {
    private static final String PAGE = "https://partner.offerwall.example/partner/api_main.php";
    private static final Map<String, Set<String>> installed = new ConcurrentHashMap<>();
    private static final Map<String, Set<Integer>> clicked = new ConcurrentHashMap<>();
    private static final Map<String, Set<Integer>> completed = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.route("adsync-api.example", AdsyncService::api);
        server.route("partner.offerwall.example", AdsyncService::page);
    }

    private static JsonObject catalogue() throws IOException {
        return JsonParser.parseString(StubServer.data("adsync-ads.json")).getAsJsonObject();
    }

    private static JsonObject find(JsonArray ads, String adNo) {
        for (JsonElement ad : ads) {
            if (ad.getAsJsonObject().get("adNo").getAsString().equals(adNo)) return ad.getAsJsonObject();
        }
        return null;
    }

    private static Set<Integer> of(Map<String, Set<Integer>> map, String uid) {
        return map.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private static JsonObject result(boolean ok, int code, String mesg) {
        JsonObject res = new JsonObject();
        res.addProperty("result", ok);
        res.addProperty("resultCode", code);
        res.addProperty("resultMesg", mesg);
        res.addProperty("resultOpen", 1);
        return res;
    }

    private static String detailUrl(String partnerNo, JsonObject ad) {
        return PAGE + "?partner_id=" + partnerNo + "&market=" + ad.get("market").getAsString() + "&ad_no=" + ad.get("adNo").getAsInt();
    }

    private static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("/img/adsync-[a-z-]+\\.png")) {
            StubServer.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/data", path.substring(5))));
            return;
        }
        Map<String, String> p = StubServer.params(exchange);
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) {
            StubServer.json(exchange, result(false, 2001, "사용자 번호가 없습니다").toString());
            return;
        }
        JsonObject catalogue = catalogue();
        JsonArray ads = catalogue.getAsJsonArray("ads");
        JsonObject res = result(true, 1000, "OK");
        switch (path) {
            case "/api/get_packages.php": {
                JsonArray data = new JsonArray();
                for (JsonElement ad : ads) data.add(ad.getAsJsonObject().get("package"));
                res.addProperty("packageNum", data.size());
                res.add("data", data);
                break;
            }
            case "/api/set_packages.php": {
                // installed: one "1"/"0" per package of get_packages, in its order
                String bits = String.valueOf(p.get("installed"));
                if (!String.valueOf(ads.size()).equals(p.get("package_num")) || bits.length() != ads.size()) {
                    res = result(false, 2003, "패키지 목록이 바뀌었습니다");
                    break;
                }
                Set<String> now = ConcurrentHashMap.newKeySet();
                for (int i = 0; i < ads.size(); i++) {
                    JsonObject ad = ads.get(i).getAsJsonObject();
                    if (bits.charAt(i) != '1') continue;
                    now.add(ad.get("package").getAsString());
                    if (of(clicked, uid).contains(ad.get("adNo").getAsInt())) of(completed, uid).add(ad.get("adNo").getAsInt());
                }
                installed.put(uid, now);
                break;
            }
            case "/api/get_ad_list.php": {
                String partnerNo = p.get("partner_no");
                Set<String> have = installed.getOrDefault(uid, Set.of());
                JsonArray list = new JsonArray();
                int savePoint = 0;
                for (JsonElement e : ads) {
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    boolean done = of(completed, uid).contains(ad.get("adNo").getAsInt());
                    // an app installed without a click through the list can't be joined any more
                    if (!done && have.contains(ad.get("package").getAsString())) continue;
                    if (!done) savePoint += ad.get("point").getAsInt();
                    ad.addProperty("detailUrl", detailUrl(partnerNo, ad));
                    list.add(ad);
                }
                JsonArray banners = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject banner = new JsonObject();
                    banner.addProperty("thumbImg", "https://adsync-api.example/img/" + b.get("thumbImg").getAsString());
                    banner.addProperty("thumbImgOn", "https://adsync-api.example/img/" + b.get("thumbImgOn").getAsString());
                    banner.addProperty("adUrl", detailUrl(partnerNo, find(ads, b.get("adNo").getAsString())));
                    banner.add("adType", b.get("adType"));
                    banners.add(banner);
                }
                res.add("adList", list);
                res.add("bannerList", banners);
                JsonArray done = new JsonArray();
                of(completed, uid).forEach(done::add);
                res.add("completeList", done);
                res.addProperty("savePoint", savePoint);
                res.add("pointName", catalogue.get("pointName"));
                res.addProperty("csUrl", PAGE + "?partner_id=" + partnerNo + "&ad_no=0");
                break;
            }
            case "/api/set_cpi.php": {
                JsonObject ad = find(ads, String.valueOf(p.get("ad_no")));
                if (ad == null) res = result(false, 2002, "없는 광고입니다");
                else if (of(completed, uid).contains(ad.get("adNo").getAsInt())) res = result(false, 3001, "이미 참여한 광고입니다");
                else of(clicked, uid).add(ad.get("adNo").getAsInt());
                break;
            }
            default:
                StubServer.send(exchange, 404, "text/plain", "no such API " + path);
                return;
        }
        StubServer.json(exchange, res.toString());
    }

    /** The detail page of one ad (ad_no 0: the customer-service page), with the commands its buttons send the SDK. */
    private static void page(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/partner/api_main.php")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> p = StubServer.params(exchange);
        String color = String.valueOf(p.get("title_bar_color")).matches("[0-9A-Fa-f]{6}") ? p.get("title_bar_color") : "37474F";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><script>"
                + "function confirm_coupon(ok){document.getElementById('state').innerText=ok?'설치 확인':'설치 후 다시 확인해 주세요';}"
                + "function setDeviceID(id){} function setAdvertisingID(id){}</script></head><body>"
                + "<div style='background:#" + color + ";color:#fff;padding:12px'>");
        JsonObject ad = find(catalogue().getAsJsonArray("ads"), String.valueOf(p.get("ad_no")));
        if (p.get("partner_id") == null || p.get("partner_id").isEmpty()) {
            html.append("잘못된 요청</div>");
        } else if ("0".equals(p.get("ad_no"))) {
            html.append("고객센터</div><p>제휴사 ").append(p.get("partner_id")).append(" / 회원 ").append(p.get("cust_id"))
                    .append("</p><p>참여 후 적립되지 않았다면 문의해 주세요.</p>");
        } else if (ad == null) {
            html.append("광고를 찾을 수 없습니다</div>");
        } else {
            String pkg = ad.get("package").getAsString();
            String market = Base64.getEncoder().withoutPadding()
                    .encodeToString(("market://details?id=" + pkg).getBytes(StandardCharsets.UTF_8));
            html.append(ad.get("title").getAsString()).append("</div><p>+").append(ad.get("point").getAsInt()).append("</p>")
                    .append("<script>alert(\"app_cmd>action=set_ad&ad_no=").append(ad.get("adNo").getAsInt()).append("\");")
                    .append("alert(\"app_cmd>action=advertising_id\");</script>")
                    .append("<button onclick='alert(\"app_cmd>action=market&url=").append(market).append("\")'>참여하기</button>")
                    .append("<button onclick='alert(\"app_cmd>action=installed&package_name=").append(pkg).append("\")'>설치 확인</button>")
                    .append("<p id='state'></p>");
        }
        html.append("<button onclick='alert(\"app_cmd>action=close\")'>닫기</button></body></html>");
        StubServer.send(exchange, 200, "text/html; charset=utf-8", html.toString());
    }
}
