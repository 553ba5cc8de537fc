/*
 * Stand-in for the game's server, which is not rebuilt here: it answers getGameUrl on 127.0.0.1 so
 * that the app's own fetch runs. No part of the app; the tests and the start run it.
 */
package gameserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

    public static final String API = "/api/server/getGameUrl";

    private final HttpServer server;
    private final int version;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 and the given port (0: any free one), serving game version {@code version}. */
    public GameServer(int port, int version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::getGameUrl);
        server.start();
    }

    /** The API address with {@code ver}, as the app's path setting takes it. */
    public String api(String ver) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API + (ver == null ? "" : "?ver=" + ver);
    }

    /** Each request so far, as "METHOD /path?query". */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void getGameUrl(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String ver = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ver=")) {
                ver = pair.substring(4);
            }
        }
        JsonObject reply = new JsonObject();
        if (ver == null || ver.isEmpty()) {
            reply.addProperty("code", 400);
            reply.addProperty("msg", "ver is missing");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/game/index.html?ver=" + ver);
            data.addProperty("version", version);
            reply.addProperty("code", 200);
            reply.add("data", data);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
