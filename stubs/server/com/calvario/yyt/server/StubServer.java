// Stand-in for the app's backend (every host the app names): a small HTTP server on 127.0.0.1
// with its state in memory, built by the app's own calls. Not part of the app.
package com.calvario.yyt.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** The reply of one route; a Map/List/JSON is written as JSON, a String as text/html, byte[] as is. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Uploaded files by path ("/upload/<name>"). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));

        SessionApi.register(this);
        DataApi.register(this);
        // ---- area helpers: add one `XxxApi.register(this);` line each below ----
        GroupApi.register(this);
        MsgApi.register(this);
        ConsultationApi.register(this);
        FollowApi.register(this);
        FriendApi.register(this);
        CaseApi.register(this);
        PacsApi.register(this);

        // ---- end of area routes ----
    }

    /**
     * Starts the stand-in once per class loader and points the network setting at it (the latest
     * started server takes every request of the JVM). Idempotent.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance.http.start();
        }
        Network.install(instance.port());
        return instance;
    }

    /** Runs the stand-in on its own (until the process is stopped). */
    public static void main(String[] args) {
        System.out.println("server stand-in: " + start().base());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", false);
        m.put("msg", msg);
        return m;
    }

    /** Reads seed/<name>.json beside this class. */
    public static JSONArray seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("seed/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no seed " + name);
            }
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Object reply;
            Handler h = routes.get(r.path);
            if (h != null) {
                reply = h.handle(r);
            } else if (files.containsKey(r.path)) {
                reply = files.get(r.path);
            } else {
                send(ex, 404, "application/json", JSON.toJSONString(fail("no route " + r.path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
