// Stand-in for the Eltetec offerwall SDK servers (sdkapi.offerwall.example, sdkapi.offers.example, sdkapi.vendor.example,
// offerwall.example): settings, offer list, CPC banners, offer detail, participation (attp) / completion (comp) /
// success report (suc), ad points, contact inquiries and history, and the ticket shop (products, SMS auth, purchase,
// coupon box, point history). Offers and products come from stubs/data/eltetec-offers.json; joins, completions,
// points, purchases and inquiries are kept in memory per user (pubkey + usrkey).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class EltetecService {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** What one user (pubkey/usrkey) did. */
    private static final class User {
        final List<String> joined = new ArrayList<>();
        final Map<String, Long> completed = new LinkedHashMap<>();
        final List<String> reported = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        final List<JsonObject> inquiries = new ArrayList<>();
        final Map<String, Integer> cpcImpressions = new LinkedHashMap<>();
        final List<String> cpcClicks = new ArrayList<>();
        int points;
    }

    private final JsonObject data;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicInteger pinSequence = new AtomicInteger(70000000);

    private EltetecService(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        EltetecService service = new EltetecService(new Gson().fromJson(StubServer.data("eltetec-offers.json"), JsonObject.class));
        server.route("sdkapi.offerwall.example", service::handle);
        server.route("sdkapi.offers.example", service::handle);
        server.route("sdkapi.vendor.example", service::handle);
        server.route("offerwall.example", service::page);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = path.endsWith("offer_cs_reg.pin") ? multipart(ex) : StubServer.params(ex);
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject out;
        switch (path.contains("/cpc/") ? "cpc/" + name : name) {
            case "set.pin": out = settings(p); break;
            case "sdk_key.pin": out = code(0, null); out.addProperty("sdk_key", sdkKey(p.get("pubkey"))); break;
            case "offerSDK.pin": out = offerList(p); break;
            case "cpc/Banner.pin": out = cpcList(p); break;
            case "cpc/imp.pin": user(p).cpcImpressions.merge(String.valueOf(p.get("id")), 1, Integer::sum); out = code(0, null); break;
            case "cpc/count.pin": out = cpcCount(p); break;
            case "viewSDK.pin": out = detail(p); break;
            case "attp.pin": out = attp(p); break;
            case "comp.pin": out = comp(p); break;
            case "suc.pin": out = suc(p); break;
            case "adpoint.pin": out = adPoint(p); break;
            case "offer_cs_app.pin": out = contactApps(p); break;
            case "offer_cs_reg.pin": out = inquiry(p); break;
            case "offer_point_lists.pin": out = pointLists(p); break;
            case "prod_list.pin": out = products(p, code(0, null)); break;
            case "prod_view.pin": out = productView(p); break;
            case "offer_total_point_prod_list.pin": out = totalPointProducts(p); break;
            case "sms_send.pin": out = smsSend(p); break;
            case "sms_auth.pin": out = smsAuth(p); break;
            case "prod_buy.pin": out = buy(p, true); break;
            case "kt_exchange.pin": out = buy(p, false); break;
            case "coupon_box.pin": out = couponBox(p); break;
            case "offer_history.pin": out = history(p); break;
            case "sms_inbox.pin": out = code(0, null); out.addProperty("exno", smsCodes.get(p.get("phno"))); break;
            default: StubServer.send(ex, 404, "text/plain", "unknown path " + path); return;
        }
        StubServer.json(ex, out.toString());
    }

    /** Terms and privacy pages of the ticket shop; a CPC item's page records the user's click. */
    private synchronized void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (path.startsWith("/cpc/")) user(StubServer.params(ex)).cpcClicks.add(parts[parts.length - 1].replace(".html", ""));
        String title = path.endsWith("agree.html") ? "이용약관" : path.endsWith("privacy.html") ? "개인정보 처리방침" : "오퍼월";
        String id = parts.length > 2 ? parts[parts.length - 2] : "";
        StubServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><body><h1>" + title + "</h1><p>" + id + "</p></body></html>");
    }

    // ---- offerwall ----

    private JsonObject settings(Map<String, String> p) {
        if (empty(p.get("pubkey"))) return code(1, "매체 정보가 없습니다.");
        JsonObject out = code(0, null);
        JsonObject s = data.getAsJsonObject("settings");
        out.addProperty("top_title", s.get("top_title").getAsString());
        out.addProperty("color_flag", s.get("color_flag").getAsString());
        out.addProperty("point_unit", s.get("point_unit").getAsString());
        return out;
    }

    private JsonObject offerList(Map<String, String> p) {
        JsonObject out = new JsonObject();
        if (empty(p.get("pubkey")) || empty(p.get("usrkey"))) {
            out.addProperty("status", "F");
            out.addProperty("msg", "사용자 정보가 없습니다.");
            return out;
        }
        User user = user(p);
        JsonObject s = data.getAsJsonObject("settings");
        out.addProperty("status", "S");
        out.addProperty("pub_title", s.get("top_title").getAsString());
        out.addProperty("color_flag", s.get("color_flag").getAsString());
        out.addProperty("bottom_txt", s.get("bottom_txt").getAsString());
        out.addProperty("bottom_url", s.get("bottom_url").getAsString());
        out.addProperty("point_unit", s.get("point_unit").getAsString());
        out.addProperty("total_point", user.points);
        out.addProperty("event_flag", 0);
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            if (user.completed.containsKey(o.get("appkey").getAsString())) continue;
            JsonObject item = o.deepCopy();
            item.addProperty("coin", String.format("%,d", o.get("coinInt").getAsInt()));
            item.addProperty("app_icon", "https://offerwall.example/img/" + o.get("appkey").getAsString() + ".png");
            item.addProperty("try_flag", user.joined.contains(o.get("appkey").getAsString()) ? 1 : 0);
            if (!item.has("list_title")) item.addProperty("list_title", o.get("app_nm").getAsString());
            if (!item.has("list_sub_text")) item.addProperty("list_sub_text", "");
            if (!item.has("list_img_a")) item.addProperty("list_img_a", "");
            items.add(item);
        }
        out.add("item_list", items);
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (!b.has("landing_url")) b.addProperty("landing_url", "https://offerwall.example/offer/" + b.get("appkey").getAsString());
            banners.add(b);
        }
        out.add("banner_item_list", banners);
        out.addProperty("event_banner_text", "오늘의 이벤트");
        out.addProperty("event_icon_text", "참여하기");
        out.addProperty("event_status", 1);
        out.addProperty("event_code", "EV" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        return out;
    }

    private JsonObject cpcList(Map<String, String> p) {
        User user = user(p);
        JsonObject out = new JsonObject();
        out.addProperty("status", "S");
        JsonArray items = new JsonArray();
        String who = "pubkey=" + enc(p.get("pubkey")) + "&usrkey=" + enc(p.get("usrkey"));
        for (JsonElement e : data.getAsJsonArray("cpc")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = item.get("id").getAsString();
            item.addProperty("click_url", "https://offerwall.example/cpc/" + id + ".html?" + who);
            JsonArray imp = new JsonArray();
            imp.add("https://sdkapi.offerwall.example/new/cpc/imp.pin?id=" + id + "&" + who);
            item.add("impression_urls", imp);
            // completed in the data file, or clicked by this user
            if (!item.has("complete_flag")) item.addProperty("complete_flag", user.cpcClicks.contains(id) ? "Y" : "N");
            items.add(item);
        }
        out.add("item_list", items);
        return out;
    }

    /** How often this user's list showed a CPC item and how often the user clicked it. */
    private JsonObject cpcCount(Map<String, String> p) {
        User user = user(p);
        JsonObject out = code(0, null);
        out.addProperty("imp", user.cpcImpressions.getOrDefault(p.get("id"), 0));
        out.addProperty("click", user.cpcClicks.stream().filter(id -> id.equals(p.get("id"))).count());
        return out;
    }

    private JsonObject detail(Map<String, String> p) {
        JsonObject offer = offer(p.get("appkey"));
        if (offer == null) return code(21, "종료된 광고입니다.");
        User user = user(p);
        JsonObject out = code(0, null);
        out.addProperty("premium_flag", offer.get("premium_flag").getAsInt());
        out.addProperty("complete_flag", user.completed.containsKey(offer.get("appkey").getAsString()) ? "Y" : "N");
        // tried: the user has taken part (attp), so the next step is the completion (comp)
        out.addProperty("try_flag", user.joined.contains(offer.get("appkey").getAsString()) ? 1 : 0);
        out.addProperty("all_attp_text", "참여하기");
        out.addProperty("ins_comp_text", "설치 완료");
        out.addProperty("menu_category1", offer.get("menu_category1").getAsString());
        out.addProperty("menu_category2", offer.get("menu_category2").getAsString());
        out.addProperty("ad_category", offer.get("ad_category").getAsString());
        out.addProperty("ad_category_int", offer.get("ad_category_int").getAsInt());
        out.addProperty("color_flag", data.getAsJsonObject("settings").get("color_flag").getAsString());
        out.addProperty("ad_flag", offer.get("ad_flag").getAsString());
        out.addProperty("package_nm", offer.get("package_nm").getAsString());
        out.addProperty("icon_img", "https://offerwall.example/img/" + offer.get("appkey").getAsString() + ".png");
        out.addProperty("coin", String.format("%,d", offer.get("coinInt").getAsInt()));
        out.addProperty("coinInt", offer.get("coinInt").getAsInt());
        out.addProperty("point_unit", data.getAsJsonObject("settings").get("point_unit").getAsString());
        out.addProperty("list_title", offer.has("list_title") ? offer.get("list_title").getAsString() : offer.get("app_nm").getAsString());
        out.addProperty("view_title", offer.get("app_nm").getAsString());
        out.addProperty("view_img", "https://offerwall.example/img/" + offer.get("appkey").getAsString() + "_view.png");
        out.addProperty("view_desc", offer.get("context").getAsString());
        out.addProperty("action_plan", offer.get("action_plan").getAsString());
        return out;
    }

    /** Participation: the offer must exist and be open; answers the landing URL. */
    private JsonObject attp(Map<String, String> p) {
        if (empty(p.get("usrkey"))) return code(99, "사용자 정보가 없습니다.");
        String appKey = p.get("appkey");
        JsonObject offer = offer(appKey);
        if (offer == null) return code(21, "종료된 광고입니다.");
        User user = user(p);
        if (user.completed.containsKey(appKey)) return code(11, "이미 참여한 광고입니다.");
        if (!user.joined.contains(appKey)) user.joined.add(appKey);
        JsonObject out = code(0, null);
        // the landing page (the SDK opens http(s) links only) that leads to the store page of the app
        out.addProperty("custom_url", "https://offerwall.example/landing/" + appKey + "?id=" + offer.get("package_nm").getAsString());
        return out;
    }

    /** Completion: needs a participation first; credits the offer's points once. */
    private JsonObject comp(Map<String, String> p) {
        String appKey = p.get("appkey");
        JsonObject offer = offer(appKey);
        if (offer == null) return code(21, "종료된 광고입니다.");
        User user = user(p);
        if (user.completed.containsKey(appKey)) return code(11, "이미 적립된 광고입니다.");
        if (!user.joined.contains(appKey)) return code(22, "참여 이력이 없습니다.");
        int coin = offer.get("coinInt").getAsInt();
        user.completed.put(appKey, System.currentTimeMillis());
        user.points += coin;
        user.history.add(historyEntry(1, offer.get("app_nm").getAsString(), coin, "적립"));
        return code(0, String.format("%,d%s 적립되었습니다.", coin, data.getAsJsonObject("settings").get("point_unit").getAsString()));
    }

    private JsonObject suc(Map<String, String> p) {
        User user = user(p);
        String appKey = p.get("appkey");
        if (!user.joined.contains(appKey)) return code(22, "참여 이력이 없습니다.");
        if (!user.reported.contains(appKey)) user.reported.add(appKey);
        return code(0, null);
    }

    /** Points still to be earned on the offerwall, by kind (menu category 1..4). */
    private JsonObject adPoint(Map<String, String> p) {
        JsonObject out = new JsonObject();
        if (empty(p.get("pubkey"))) {
            out.addProperty("status", 1);
            return out;
        }
        int[] coins = new int[5];
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            int category = o.get("menu_category1").getAsInt();
            if (category >= 1 && category <= 4) coins[category] += o.get("coinInt").getAsInt();
        }
        out.addProperty("status", 0);
        for (int i = 1; i <= 4; i++) out.addProperty("ad_coin" + i, coins[i]);
        return out;
    }

    // ---- contact ----

    private JsonObject contactApps(Map<String, String> p) {
        User user = user(p);
        JsonObject out = new JsonObject();
        out.addProperty("status", "S");
        JsonArray items = new JsonArray();
        for (String appKey : user.joined) {
            JsonObject offer = offer(appKey);
            JsonObject item = new JsonObject();
            item.addProperty("appkey", appKey);
            item.addProperty("app_nm", offer.get("app_nm").getAsString());
            items.add(item);
        }
        out.add("item_list", items);
        return out;
    }

    private JsonObject inquiry(Map<String, String> p) {
        if (empty(p.get("usr_nm")) || empty(p.get("context"))) return code(2, "문의 내용을 입력해 주세요.");
        JsonObject inquiry = new JsonObject();
        for (String key : new String[]{"cate", "appkey", "usr_nm", "cs_phone", "cs_email", "context", "upload_file"}) {
            if (p.containsKey(key)) inquiry.addProperty(key, p.get(key));
        }
        user(p).inquiries.add(inquiry);
        return code(0, "문의가 접수되었습니다.");
    }

    /** Completed offers of the user, newest first. */
    private JsonObject pointLists(Map<String, String> p) {
        User user = user(p);
        JsonObject out = new JsonObject();
        out.addProperty("status", "S");
        JsonArray items = new JsonArray();
        List<String> keys = new ArrayList<>(user.completed.keySet());
        for (int i = keys.size() - 1; i >= 0; i--) {
            JsonObject offer = offer(keys.get(i));
            JsonObject item = new JsonObject();
            item.addProperty("app_nm", offer.get("app_nm").getAsString());
            item.addProperty("suc_date", date(user.completed.get(keys.get(i))));
            item.addProperty("coin", String.format("%,d", offer.get("coinInt").getAsInt()));
            items.add(item);
        }
        out.add("item_list", items);
        return out;
    }

    // ---- ticket shop ----

    private JsonObject products(Map<String, String> p, JsonObject out) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("p_desc");
            items.add(item);
        }
        out.add("item_list", items);
        return out;
    }

    private JsonObject productView(Map<String, String> p) {
        JsonObject product = product(p.get("cp_no"));
        if (product == null) return code(31, "판매가 끝난 상품입니다.");
        JsonObject out = code(0, null);
        for (Map.Entry<String, JsonElement> e : product.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private JsonObject totalPointProducts(Map<String, String> p) {
        JsonObject s = data.getAsJsonObject("settings");
        JsonObject out = products(p, code(0, null));
        out.addProperty("top_title", s.get("top_title").getAsString());
        out.addProperty("color_flag", s.get("color_flag").getAsString());
        out.addProperty("point_unit", s.get("point_unit").getAsString());
        out.addProperty("total_point", user(p).points);
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("appkey", b.get("appkey").getAsString());
            item.addProperty("landing_url", b.has("landing_url") ? b.get("landing_url").getAsString()
                    : "https://offerwall.example/offer/" + b.get("appkey").getAsString());
            item.addProperty("banner_img", b.get("banner_img").getAsString());
            item.addProperty("is_out_link", b.get("is_out_link").getAsInt());
            banners.add(item);
        }
        out.add("banner_item_list", banners);
        out.addProperty("bigbanner_img", s.get("bigbanner_img").getAsString());
        out.addProperty("bigbanner_url", s.get("bigbanner_url").getAsString());
        return out;
    }

    /** "Sends" a 6-digit code to the phone: it lands in this stand-in's inbox (sms_inbox.pin). */
    private JsonObject smsSend(Map<String, String> p) {
        String phone = p.get("phno");
        if (empty(phone) || !phone.replace("-", "").matches("01\\d{8,9}")) return code(41, "휴대폰 번호를 확인해 주세요.");
        smsCodes.put(phone, String.format("%06d", Math.abs((phone + System.nanoTime()).hashCode()) % 1000000));
        return code(0, "인증번호를 보냈습니다.");
    }

    private JsonObject smsAuth(Map<String, String> p) {
        String phone = p.get("phno");
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent.equals(p.get("exno"))) return code(42, "인증번호가 맞지 않습니다.");
        return code(0, null);
    }

    /** Buying needs enough points and, for prod_buy, the phone the coupon is sent to; the coupon goes to the coupon box. */
    private JsonObject buy(Map<String, String> p, boolean needsPhone) {
        JsonObject product = product(p.get("cp_no"));
        if (product == null) return code(31, "판매가 끝난 상품입니다.");
        if (needsPhone && (empty(p.get("phno")) || !p.get("phno").replace("-", "").matches("01\\d{8,9}"))) {
            return code(41, "휴대폰 번호를 확인해 주세요.");
        }
        User user = user(p);
        int price = product.get("minus_point").getAsInt();
        if (user.points < price) return code(32, "포인트가 부족합니다.");
        user.points -= price;
        long now = System.currentTimeMillis();
        JsonObject coupon = new JsonObject();
        coupon.addProperty("pin_no", String.valueOf(pinSequence.incrementAndGet()));
        coupon.addProperty("pay_date", date(now));
        coupon.addProperty("expire_date", date(now + 30 * DAY));
        for (String key : new String[]{"p_brand", "p_name", "p_img", "minus_point", "p_desc"}) coupon.add(key, product.get(key));
        coupon.addProperty("kt_shop_text", "사용처 보기");
        coupon.addProperty("kt_shop_url", "https://offerwall.example/shop/" + product.get("cp_no").getAsInt() + ".html");
        user.coupons.add(coupon);
        JsonObject use = historyEntry(2, product.get("p_name").getAsString(), price, "사용");
        use.addProperty("expire_date", date(now + 30 * DAY));
        user.history.add(use);
        JsonObject out = code(0, null);
        for (Map.Entry<String, JsonElement> e : coupon.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    /** The coupon box names its user in "dt", encrypted with the SDK key that sdk_key.pin handed out. */
    private JsonObject couponBox(Map<String, String> p) {
        String usrkey = decryptUser(p.get("pubkey"), p.get("dt"));
        if (usrkey == null) return code(51, "사용자 정보를 확인할 수 없습니다.");
        User user = users.computeIfAbsent(p.get("pubkey") + "/" + usrkey, k -> new User());
        JsonObject out = code(0, null);
        JsonArray items = new JsonArray();
        for (int i = user.coupons.size() - 1; i >= 0; i--) items.add(user.coupons.get(i));
        out.add("item_list", items);
        return out;
    }

    /** period_type 0..4 = 1 week, 1, 3, 6 months, 1 year; point_type 0 = all, 1 = earned, 2 = used. */
    private JsonObject history(Map<String, String> p) {
        User user = user(p);
        int period = parse(p.get("period_type"));
        int type = parse(p.get("point_type"));
        long[] spans = {7 * DAY, 30 * DAY, 91 * DAY, 182 * DAY, 365 * DAY};
        long now = System.currentTimeMillis();
        long start = now - spans[Math.max(0, Math.min(period, spans.length - 1))];
        JsonObject out = code(0, null);
        out.addProperty("start_date", date(start));
        out.addProperty("end_date", date(now));
        out.addProperty("total_point", user.points);
        JsonArray items = new JsonArray();
        for (int i = user.history.size() - 1; i >= 0; i--) {
            JsonObject h = user.history.get(i);
            if (h.get("time").getAsLong() < start || (type != 0 && h.get("point_type").getAsInt() != type)) continue;
            JsonObject item = h.deepCopy();
            item.remove("time");
            item.addProperty("period_type", period);
            items.add(item);
        }
        out.add("item_list", items);
        return out;
    }

    // ---- helpers ----

    private User user(Map<String, String> p) {
        return users.computeIfAbsent(p.get("pubkey") + "/" + p.get("usrkey"), k -> new User());
    }

    private JsonObject offer(String appKey) {
        for (JsonElement e : data.getAsJsonArray("offers")) {
            if (e.getAsJsonObject().get("appkey").getAsString().equals(appKey)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject product(String cpNo) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("cp_no").getAsString().equals(cpNo)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject historyEntry(int pointType, String title, int point, String status) {
        JsonObject h = new JsonObject();
        long now = System.currentTimeMillis();
        h.addProperty("time", now);
        h.addProperty("point_type", pointType);
        h.addProperty("reg_date", date(now));
        h.addProperty("expire_date", "");
        h.addProperty("title", title);
        h.addProperty("status", status);
        h.addProperty("point", point);
        return h;
    }

    private static JsonObject code(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        if (msg != null) out.addProperty("msg", msg);
        return out;
    }

    private static String sdkKey(String pubkey) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(pubkey).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) key.append(String.format("%02x", hash[i]));
            return key.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** dt = URL-encoded Base64 of AES/CBC("usrkey=.., ts=.."), key = the SDK key, IV = its first 16 characters. */
    private static String decryptUser(String pubkey, String dt) {
        if (empty(dt)) return null;
        try {
            String key = sdkKey(pubkey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            byte[] raw = Base64.getMimeDecoder().decode(URLDecoder.decode(dt, StandardCharsets.UTF_8));
            for (String pair : new String(cipher.doFinal(raw), StandardCharsets.UTF_8).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("usrkey")) return kv[1];
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Fields of a multipart/form-data body (file parts keep their file name). */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return StubServer.params(ex);
        String body = new String(StubServer.body(ex).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            int f = part.indexOf("filename=\"");
            String value = f >= 0 && f < head ? part.substring(f + 10, part.indexOf('"', f + 10))
                    : new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            fields.put(name, value);
        }
        return fields;
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
