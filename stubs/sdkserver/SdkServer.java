package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's server, on this machine. Each answer is {"code","msg","data"} computed
 * from the form-encoded request: login makes a uid for the signed-in id and a fresh access token;
 * the calls made for an account need a token it gave out.
 */
public class SdkServer implements HttpHandler {
    private static HttpServer server;
    private static final Set<String> refused = new HashSet<>();

    private final Map<String, String> uidByOpenId = new HashMap<>();
    private final Map<String, String> uidByAccessToken = new HashMap<>();
    private final Set<String> commonTokens = new HashSet<>();
    private final Map<String, List<String>> ordersByUid = new HashMap<>();
    /** Every request served, in order, as "path params". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new SdkServer());
            server.start();
        }
    }

    /** Test's call: the server answers this path (e.g. "api/pay/google/notify") with code 500. */
    public static void refuse(String path, boolean value) {
        if (value) {
            refused.add(path);
        } else {
            refused.remove(path);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestBody());
        Map<String, Object> answer;
        synchronized (this) {
            requests.add(path + " " + params);
            answer = refused.contains(path) ? answer(500, "Refused", null) : serve(path, params);
        }
        System.out.println("SDK server: " + path + " -> " + answer.get("code") + " " + answer.get("msg"));
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> serve(String path, Map<String, String> p) {
        String uid = uidByAccessToken.get(p.get("access_token"));
        switch (path) {
            case "api/user/login": {
                if (empty(p.get("open_id")) || empty(p.get("open_token"))) {
                    return answer(400, "Missing open_id or open_token", null);
                }
                String newUid = uidByOpenId.get(p.get("open_id"));
                if (newUid == null) {
                    newUid = String.valueOf(100001 + uidByOpenId.size());
                    uidByOpenId.put(p.get("open_id"), newUid);
                }
                String accessToken = UUID.randomUUID().toString().replace("-", "");
                uidByAccessToken.put(accessToken, newUid);
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("uid", newUid);
                detail.put("open_id", p.get("open_id"));
                detail.put("name", p.get("name"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("access_token", accessToken);
                data.put("userDetail", detail);
                return answer(200, "Login success", data);
            }
            case "api/common/token": {
                String token = UUID.randomUUID().toString();
                commonTokens.add(token);
                return answer(200, "ok", token);
            }
            case "api/pay/google/notify": {
                if (empty(p.get("order_no")) || empty(p.get("receipt_data"))) {
                    return answer(400, "Missing order_no or receipt_data", null);
                }
                record(p.get("uid"), p.get("order_no"));
                return answer(200, "Delivered", p.get("order_no"));
            }
            case "api/pay/google/reward": {
                if (!commonTokens.remove(p.get("token")) || uid == null) {
                    return answer(401, "Invalid token", null);
                }
                if (empty(p.get("role_id")) || empty(p.get("server_id")) || empty(p.get("receipt_data"))) {
                    return answer(400, "Missing role or receipt", null);
                }
                record(uid, "reward:" + p.get("app_subject_id") + "@" + p.get("role_id"));
                return answer(200, "Reward delivered", null);
            }
            case "api/pay/order/status":
                return uid == null ? answer(401, "Invalid token", null) : answer(200, "ok", ordersByUid.get(uid));
            case "api/log/error":
                return empty(p.get("type")) ? answer(400, "Missing type", null) : answer(200, "Logged", null);
            case "api/role/report":
                if (uid == null) {
                    return answer(401, "Invalid token", null);
                }
                return empty(p.get("roleId")) ? answer(400, "Missing roleId", null) : answer(200, "Reported", null);
            case "api/user/bind_phone":
                if (uid == null) {
                    return answer(401, "Invalid token", null);
                }
                String phone = p.get("phone") == null ? "" : p.get("phone");
                return phone.matches("\\+?[0-9]{6,15}") ? answer(200, "Bound", phone) : answer(400, "Invalid phone number", null);
            default:
                return answer(404, "Unknown api " + path, null);
        }
    }

    private void record(String uid, String order) {
        if (!ordersByUid.containsKey(uid)) {
            ordersByUid.put(uid, new ArrayList<String>());
        }
        ordersByUid.get(uid).add(order);
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
