package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, on loopback: logins, the group list and channel lists, answered from
 * data.json beside this file.
 * GET /login?username=&password= or ?device=  ->  {code, token, time, service, user}; code -2 no input,
 * -10 wrong password, -11 no such account, -12 disabled or expired.
 * GET /groups?token=  ->  the level-one groups and their groups, each with the address of its channel list.
 * GET /channels?group=&token=[&q=]  ->  the group's channels, "" when it has none; group -20 searches all.
 */
public class StandInServer implements HttpHandler {
    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body = "";
        int status = 200;
        if (path.equals("/login")) {
            body = login(query).toString();
        } else if (!tokens.contains(String.valueOf(query.get("token")))) {
            status = 401;
        } else if (path.equals("/groups")) {
            body = groups("http://" + exchange.getRequestHeaders().getFirst("Host")).toString();
        } else if (path.equals("/channels")) {
            body = channels(query.get("group"), query.get("q"));
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(Map<String, String> query) {
        String device = query.get("device");
        String username = query.get("username");
        String password = query.get("password");
        JsonObject answer = new JsonObject();
        JsonObject account = null;
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            if (device != null ? device.equals(text(a, "device"))
                    : a.getAsJsonObject("user").get("user_name").getAsString().equals(username)) {
                account = a;
            }
        }
        int code = 0;
        if (device == null && (isEmpty(username) || isEmpty(password))) {
            code = -2;
        } else if (account == null) {
            code = -11;
        } else if (device == null && !password.equals(text(account, "password"))) {
            code = -10;
        } else {
            long endTime = account.getAsJsonObject("user").get("EndTime").getAsLong();
            if (!(account.has("enabled") ? account.get("enabled").getAsBoolean() : true)
                    || (endTime > 0 && endTime < System.currentTimeMillis())) {
                code = -12;
            }
        }
        answer.addProperty("code", code);
        if (code == 0) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.addProperty("token", token);
            answer.addProperty("time", System.currentTimeMillis());
            answer.add("service", data.getAsJsonObject("services").get(text(account, "service")));
            answer.add("user", account.get("user"));
        }
        return answer;
    }

    private JsonArray groups(String base) {
        JsonArray groups = data.getAsJsonArray("groups").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject tag = item.getAsJsonObject();
                tag.addProperty("url", base + "/channels?group=" + tag.get("id").getAsInt());
            }
        }
        return groups;
    }

    private String channels(String group, String q) {
        JsonObject lists = data.getAsJsonObject("channels");
        JsonArray channels = new JsonArray();
        if ("-20".equals(group)) {
            Set<Integer> found = new HashSet<>();
            String needle = q == null ? "" : q.toLowerCase();
            for (Map.Entry<String, JsonElement> list : lists.entrySet()) {
                for (JsonElement channel : list.getValue().getAsJsonArray()) {
                    JsonObject c = channel.getAsJsonObject();
                    if (c.getAsJsonObject("name").get("init").getAsString().toLowerCase().contains(needle)
                            && found.add(c.get("id").getAsInt())) {
                        channels.add(c);
                    }
                }
            }
        } else if (group != null && lists.has(group)) {
            channels = lists.getAsJsonArray(group);
        }
        return channels.size() == 0 ? "" : channels.toString();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
