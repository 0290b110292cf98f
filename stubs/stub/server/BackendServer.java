/*
 * Stand-in for the app's backend (HTTP, answers as HttpResult {status, msg, data}) and for the
 * file upload host. It listens on a loopback port, keeps its records in memory, seeded from
 * stubs/server-data.json (on the class path), and serves the endpoints that the app's jobs call,
 * doing their work: logins check mobile and password and hand out a token, lists page and
 * filter, writes change what later reads return, uploads are stored and their keys returned.
 * Start it with BackendServer.start(); it sets the system property xiaowei.host to its address,
 * which AppUtils.changeHost reads to point every host at this machine.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One endpoint: the request (query and form fields merged, plus the token) to the answer. */
    public interface Handler {
        JsonElement handle(Request request);
    }

    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String token;
        public JsonObject user;

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int defaultValue) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    /** A failed answer: {status: false, msg}. */
    public static class Failure extends RuntimeException {
        public Failure(String msg) {
            super(msg);
        }
    }

    private static BackendServer instance;

    public final JsonObject data;
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Set<String> upTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private int nextId = 1000;

    private BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/server-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        UserEndpoints.register(this);
        XiaoWeiEndpoints.register(this);
        VideoEndpoints.register(this);
        FireMainEndpoints.register(this);
        FireEndpoints.register(this);
        CheckEndpoints.register(this);
        FireOrgEndpoints.register(this);
        FastBroadEndpoints.register(this);
        FireAlarmEndpoints.register(this);
        MapEndpoints.register(this);
        FireStatsEndpoints.register(this);
        PublishEndpoints.register(this);
        MeetingEndpoints.register(this);
    }

    /** Starts the server once per process (fresh records each start) and points the app's hosts at it. */
    public static synchronized BackendServer start() {
        if (instance != null) {
            instance.server.stop(0);
        }
        instance = new BackendServer();
        try {
            instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instance.server.createContext("/", instance::serve);
        instance.server.createContext("/h5/", PublishEndpoints::page);
        instance.server.start();
        System.setProperty("xiaowei.host", "127.0.0.1:" + instance.server.getAddress().getPort());
        return instance;
    }

    public static BackendServer get() {
        return instance;
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public JsonArray records(String kind) {
        if (!data.has(kind)) {
            data.add(kind, new JsonArray());
        }
        return data.getAsJsonArray(kind);
    }

    public JsonObject find(String kind, String field, String value) {
        for (JsonElement e : records(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Opens a session for a user and returns its token. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    public void logout(String token) {
        sessions.remove(token);
    }

    /** One page of a list: pageNumber from 1, pageSize rows. */
    public static JsonArray page(JsonArray all, Request request) {
        int size = request.getInt("pageSize", Integer.MAX_VALUE);
        int number = request.getInt("pageNumber", request.getInt("page", 1));
        JsonArray out = new JsonArray();
        long from = (long) (number - 1) * size;
        for (int i = 0; i < all.size(); i++) {
            if (i >= from && i < from + size) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        request.token = exchange.getRequestHeaders().getFirst("token");
        request.user = request.token == null ? null : sessions.get(request.token);
        JsonObject answer = new JsonObject();
        int code = 200;
        Handler handler = handlers.get(path);
        if (handler == null && "POST".equals(exchange.getRequestMethod()) && path.isEmpty()) {
            handler = this::upload;
        }
        if (handler == null) {
            code = 404;
            answer.addProperty("status", false);
            answer.addProperty("msg", "no such endpoint: " + path);
        } else {
            try {
                JsonElement result = handler.handle(request);
                if (result != null && result.isJsonObject() && result.getAsJsonObject().has("hash")) {
                    answer = result.getAsJsonObject();
                } else {
                    answer.addProperty("status", true);
                    answer.addProperty("msg", "ok");
                    answer.add("data", result);
                }
            } catch (Failure f) {
                answer.addProperty("status", false);
                answer.addProperty("msg", f.getMessage());
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The upload host: stores the file under a new key and answers {hash, key}. */
    private JsonElement upload(Request request) {
        byte[] file = request.files.get("file");
        if (file == null || !upTokens.contains(request.get("token"))) {
            throw new Failure("no file or token");
        }
        String key = UUID.randomUUID().toString();
        uploads.put(key, file);
        JsonObject result = new JsonObject();
        result.addProperty("hash", key);
        result.addProperty("key", key);
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if ("file".equals(name)) {
                request.files.put(name, bytes);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
