/*
 * Part of the backend stand-in (see BackendServer): the publish system's host, pointed at this
 * machine like the others: its login (apis/base/account/login, mobile and password of a user,
 * answering a login bean with a token of its own) and a plain page under h5/ where the publish
 * address of the permission tree points.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Checks the posted mobile and password against the user records and answers a copy of the stored
 * login bean with a fresh token; page serves one fixed HTML page.
 */
final class PublishEndpoints {
    private PublishEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("apis/base/account/login", r -> {
            JsonObject user = s.find("users", "mobile", r.get("mobile"));
            if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
                throw new BackendServer.Failure("账号或密码错误");
            }
            JsonObject bean = user.getAsJsonObject("login").deepCopy();
            bean.addProperty("token", s.login(user));
            return bean;
        });
    }

    /** The publish page: its script takes the login the app hands it (updateInfo) and shows the user's name. */
    static void page(HttpExchange exchange) throws IOException {
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>信息发布</title></head><body>"
                + "<h3>信息发布</h3><p id=\"user\"></p><script>function updateInfo(info) {"
                + " document.getElementById('user').textContent = JSON.parse(info).info.username; }</script>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
