/*
 * Stand-in for the association's site, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that answers the app's calls (app/token.php, app/login.php, app/get_push.php,
 * app/set_push.php, app/email.php) from the members, tokens and push settings it keeps.
 * Global.URL is pointed at url() to use it.
 */
package com.veltanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssociationServer {

    /** A member row: id, password, sid, level, menu level, name, email, cell phone. */
    public static final String[][] MEMBERS = {
            {"hong", "pw1234", "S1001", "2", "1", "홍길동", "hong@association.example", "010-1234-5678"},
            {"kim", "kimpw", "S1002", "1", "0", "김영희", "kim@association.example", "010-9876-5432"},
    };

    /** device id → push token, as token.php recorded them. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** device id → alarm setting, Y or N; a device not yet set has alarms on. */
    public final Map<String, String> alarms = new ConcurrentHashMap<>();
    /** The last form sent to each path, and each path in the order it was answered. */
    public final Map<String, Map<String, String>> forms = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private HttpServer server;

    public AssociationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        forms.put(path, form);
        String answer;
        int status = 200;
        switch (path) {
            case "/app/token.php":
                tokens.put(form.get("deviceid"), form.get("token"));
                answer = "OK";
                break;
            case "/app/login.php":
                answer = login(form.get("id"), form.get("passwd"));
                break;
            case "/app/get_push.php":
                answer = alarms.getOrDefault(form.get("deviceid"), "Y");
                break;
            case "/app/set_push.php":
                alarms.put(form.get("deviceid"), "Y".equals(form.get("alarm")) ? "Y" : "N");
                answer = alarms.get(form.get("deviceid"));
                break;
            case "/app/email.php":
                answer = "{\"status\":\"N\"}";
                for (String[] m : MEMBERS) {
                    if (m[6].equals(form.get("email")) && m[7].equals(form.get("phone"))) {
                        answer = "{\"status\":\"Y\",\"email\":" + quote(m[6]) + ",\"sid\":" + quote(m[2]) + "}";
                    }
                }
                break;
            default:
                status = 404;
                answer = "Not Found";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        requests.add(path);
    }

    private static String login(String id, String passwd) {
        for (String[] m : MEMBERS) {
            if (m[0].equals(id) && m[1].equals(passwd)) {
                return "{\"member_id\":" + quote(m[0]) + ",\"member_sid\":" + quote(m[2])
                        + ",\"member_level\":" + quote(m[3]) + ",\"member_menu_level\":" + quote(m[4])
                        + ",\"member_name\":" + quote(m[5]) + ",\"member_email\":" + quote(m[6]) + "}";
            }
        }
        return "아이디 또는 비밀번호가 일치하지 않습니다.";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
