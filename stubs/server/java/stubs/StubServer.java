// Stand-in for every server the code names (all *.example hosts): one process on 127.0.0.1, http on port 80 and https
// on 443 (certificate made by the build, see tools/build-resources.sh), routing each request by its Host header to the
// handler set of that service. State lives in memory. Tests and the run command start it in-process with start().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String ROUTES = "stubs.StubServer.routes";
    private static StubServer running;

    /**
     * Starts the server once per JVM (later calls return the running one) with every service's handlers. The routes sit
     * in a JVM-wide map: a test sandbox with its own class loader gets its own handler sets, which take over the ports.
     */
    public static synchronized StubServer start() throws Exception {
        if (running != null) return running;
        StubServer server = new StubServer();
        synchronized (System.class) {
            if (routes() == null) {
                HttpHandler router = StubServer::dispatch;
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                http.createContext("/", router);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", router);
                https.setExecutor(Executors.newCachedThreadPool());
                https.start();
                // shared only once both ports are bound
                System.getProperties().put(ROUTES, new ConcurrentHashMap<String, HttpHandler>());
            }
        }
        // each service registers its handler set here
        IveService.register(server);
        ChatServer.start();
        BackendService.register(server);
        FlexService.register(server);
        NasWallService.register(server);
        EltetecService.register(server);
        AdsyncService.register(server);
        OhcService.register(server);
        running = server;
        return server;
    }

    /** Serves every request for host (a name in stubs/hosts) with handler. */
    public void route(String host, HttpHandler handler) {
        routes().put(host, handler);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> routes() {
        return (Map<String, HttpHandler>) System.getProperties().get(ROUTES);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        HttpHandler handler = host == null ? null : routes().get(host);
        try {
            if (handler == null) send(exchange, 404, "text/plain", "no service for host " + host);
            else handler.handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub-server.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- helpers for the handler sets ----

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Parameters of the query string and, for a form post, of the body; later values win. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body(exchange), params);
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** A data file of stubs/data, such as an offer catalogue. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
    }
}
