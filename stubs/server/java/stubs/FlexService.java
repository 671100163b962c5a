// Stand-in for the Flex offerwall page server (host flex-offerwall.example) that net.torleza.sdk opens: POST / with the
// user's form (userkey, flexcode, screen, pkg, aid) answers the offerwall page, whose script talks to the app through
// the `flexjs` bridge; POST /cpi is the app's report that an offer's app got installed and credits its points once;
// GET /points?userkey= tells a user's points. Offers come from stubs/data/flex-offers.json; state is in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class FlexService {
    private final Map<String, Long> points = new ConcurrentHashMap<>();
    /** userkey|offer id of each credited install */
    private final Set<String> credited = ConcurrentHashMap.newKeySet();

    static void register(StubServer server) {
        FlexService service = new FlexService();
        server.route("flex-offerwall.example", service::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String user = p.getOrDefault("userkey", "");
        try {
            if (user.isEmpty()) {
                StubServer.send(exchange, 400, "text/plain; charset=utf-8", "userkey가 없습니다.");
            } else if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", page(user));
            } else if (path.equals("/cpi")) {
                JSONObject offer = offer(p.getOrDefault("offer", ""));
                if (offer == null || !offer.getString("package").equals(p.get("scheme"))) {
                    StubServer.send(exchange, 404, "application/json", "{\"result\":\"no_offer\"}");
                    return;
                }
                boolean fresh = credited.add(user + "|" + offer.getInt("id"));
                if (fresh) points.merge(user, offer.getLong("point"), Long::sum);
                StubServer.json(exchange, new JSONObject().put("result", fresh ? "ok" : "already")
                        .put("point", points.getOrDefault(user, 0L)).toString());
            } else if (path.equals("/points")) {
                StubServer.json(exchange, new JSONObject().put("userkey", user).put("point", points.getOrDefault(user, 0L)).toString());
            } else {
                StubServer.send(exchange, 404, "text/plain", "no such path " + path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject offer(String id) throws IOException, JSONException {
        JSONArray offers = new JSONArray(StubServer.data("flex-offers.json"));
        for (int i = 0; i < offers.length(); i++) {
            if (String.valueOf(offers.getJSONObject(i).getInt("id")).equals(id)) return offers.getJSONObject(i);
        }
        return null;
    }

    private String page(String user) throws IOException, JSONException {
        StringBuilder list = new StringBuilder();
        JSONArray offers = new JSONArray(StubServer.data("flex-offers.json"));
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            boolean done = credited.contains(user + "|" + o.getInt("id"));
            list.append("<li>").append(esc(o.getString("title"))).append(" +").append(o.getLong("point")).append("P ")
                    .append(done ? "(적립 완료)" : "<button onclick=\"join('" + esc(o.getString("package")) + "','"
                            + esc(o.getString("link")) + "'," + o.getInt("id") + ")\">참여</button>")
                    .append("</li>\n");
        }
        return "<html><head><meta charset=\"utf-8\"><title>Flex 오퍼월</title><script>\n"
                + "var userkey='" + esc(user) + "';\n"
                + "function join(pkg,link,id){flexjs.insert_cpi(pkg,link,'userkey='+encodeURIComponent(userkey)+'&offer='+id);flexjs.outlink(link);}\n"
                + "function backKey(){flexjs.closeWindow('close','뒤로 버튼을 한 번 더 누르면 종료됩니다.');}\n"
                + "function pagePause(){}\nfunction pageResume(){}\n"
                + "function permissionGranted(){document.getElementById('perm').style.display='none';}\n"
                + "function permissionDenied(){flexjs.alert('권한을 허용해야 적립할 수 있습니다.','확인','');}\n"
                + "window.onload=function(){if(flexjs.checkPermission()=='no'){flexjs.confirm('적립에 필요한 권한을 허용할까요?',"
                + "'허용','flexjs.checkPermissionAction()','취소','permissionDenied()');}};\n"
                + "</script></head><body>\n<p id=\"perm\">권한 확인 중</p><p>보유 포인트: " + points.getOrDefault(user, 0L) + "P</p>\n"
                + "<ul>\n" + list + "</ul>\n"
                + "<button onclick=\"flexjs.share_link('친구에게 알리기','Flex 오퍼월','앱 설치하고 포인트 받기')\">공유</button>\n"
                + "<button onclick=\"flexjs.closeWindow('exit','')\">닫기</button>\n</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
