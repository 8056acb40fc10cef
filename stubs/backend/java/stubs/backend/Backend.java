// Stand-in for the app's API backend and ad-config server, which can't be had here: a small JDK
// HTTP server on loopback. Devices, feedback and invites are kept in memory; the server list, the
// version info and the ad config are the JSON documents in stubs/backend/data. The purchase check
// answers unpaid for every account that a test's own markPaid call has not marked.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Backend {

    /** The port that the servers in data/servers.json are pinged on. */
    public static final int PORT = 18765;

    public final String url;
    public volatile String adConfig;
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    public final Set<String> paidAccounts = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> invites = new CopyOnWriteArrayList<JSONObject>();

    private final HttpServer server;

    private interface Answer {
        String answer(HttpExchange exchange) throws Exception;
    }

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        route("/hello.txt", exchange -> "hello");
        route("/v2/device/", exchange -> {
            String devId = body(exchange).getString("dev_id");
            String account = accounts.computeIfAbsent(devId, id -> "user" + (accounts.size() + 1));
            return "{\"account\":" + JSONObject.quote(account) + "}";
        });
        route("/v2/server/", exchange -> data("servers.json"));
        route("/v2/version/", exchange -> data("version.json"));
        route("/v2/ads/", exchange -> adConfig);
        route("/v2/scan/", exchange -> "{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}");
        route("/v2/feedback/", exchange -> {
            feedback.add(body(exchange));
            return "{\"feedback_id\":" + feedback.size() + "}";
        });
        route("/v2/invite/", exchange -> {
            invites.add(body(exchange));
            return "{\"invite_id\":" + invites.size() + "}";
        });
        route("/vip/v2/status/", exchange -> {
            String account = exchange.getRequestHeaders().getFirst("s-req-account");
            if (account == null || account.isEmpty()) {
                throw new IllegalArgumentException("unknown account");
            }
            if (paidAccounts.contains(account)) {
                return "{\"code\":0,\"account\":" + JSONObject.quote(account) + ",\"vip\":true}";
            }
            return "{\"code\":1,\"message\":\"not paid\"}";
        });
        reset();
        server.start();
    }

    /** Forgets devices, purchases, uploads and any ad config a test set. */
    public void reset() throws IOException {
        adConfig = data("ads_config.json");
        accounts.clear();
        paidAccounts.clear();
        feedback.clear();
        invites.clear();
    }

    public void markPaid(String account) {
        paidAccounts.add(account);
    }

    private void route(String path, Answer answer) {
        server.createContext(path, exchange -> {
            int status = 200;
            String text;
            try {
                text = answer.answer(exchange);
            } catch (Exception e) {
                status = 400;
                text = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data", name)), StandardCharsets.UTF_8);
    }
}
