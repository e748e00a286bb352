// Stand-in for the video analytics service that the analytics plugin (com.npaw.plugin) reports
// to, which cannot be reached here: an HTTP server on 127.0.0.1 with the config reply (events
// host and ping time; each config request is recorded as well), event endpoints that record
// what they receive, resume and play time per
// content and user, a concurrency count per code and a smart-switch list per resource. Answers
// are computed from what it has received.
package standin.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.HttpForms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsServer {
    /** A session without a ping for this long no longer counts for concurrency. */
    private static final long SESSION_TIMEOUT_MS = 30000;

    private final HttpServer server;
    private final int pingSeconds;
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final Map<String, Long> playTimes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> sessionsByCode = new ConcurrentHashMap<>();
    private final Map<String, List<String>> balance = new ConcurrentHashMap<>();

    private AnalyticsServer(int pingSeconds) throws IOException {
        this.pingSeconds = pingSeconds;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AnalyticsServer start(int pingSeconds) throws IOException {
        return new AnalyticsServer(pingSeconds);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every host setting of the analytics plugin at this server. */
    public void pointPluginHere() {
        for (String name : new String[] {"config", "resume", "playtime", "concurrency", "smartswitch"}) {
            System.setProperty("npaw." + name + ".host", getAddress());
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The events received, in order; each holds its name under "event" and its parameters. */
    public List<Map<String, String>> getEvents() {
        return events;
    }

    /** The resources the balancer offers for a resource, best first. */
    public void setBalance(String resource, List<String> urls) {
        balance.put(resource, urls);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(5).getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // One request a connection, so no client reuses a connection that the server has closed.
        exchange.getResponseHeaders().set("Connection", "close");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = HttpForms.parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(HttpForms.parse(new String(HttpForms.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String name = path.substring(1);
        if (name.equals("data")) {
            record(name, params);
            String code = "s" + Math.abs((params.get("system") + System.nanoTime()).hashCode());
            send(exchange, "cb({\"q\":{\"c\":\"" + code + "\",\"h\":\"127.0.0.1:" + server.getAddress().getPort()
                    + "\",\"pt\":\"" + pingSeconds + "\"}})");
        } else if (name.equals("resume")) {
            Long playTime = playTimes.get(params.get("contentId") + "/" + params.get("userId"));
            send(exchange, playTime == null || playTime < 0 ? "null" : String.valueOf(playTime));
        } else if (name.equals("playTime")) {
            playTimes.put(params.get("contentId") + "/" + params.get("userId"), Long.parseLong(params.get("playTime")));
            send(exchange, "OK");
        } else if (name.equals("cping")) {
            send(exchange, concurrencyPing(params));
        } else if (name.isEmpty() && "balance".equals(params.get("type"))) {
            StringBuilder reply = new StringBuilder("{");
            List<String> urls = balance.containsKey(params.get("resource")) ? balance.get(params.get("resource")) : new ArrayList<String>();
            for (int i = 0; i < urls.size(); i++) {
                reply.append(i > 0 ? "," : "").append('"').append(i + 1).append("\":{\"URL\":\"").append(urls.get(i)).append("\"}");
            }
            send(exchange, reply.append('}').toString());
        } else {
            record(name, params);
            send(exchange, "");
        }
    }

    /** Keeps a request of the plugin's, config request included, as an event by its name. */
    private void record(String name, Map<String, String> params) {
        Map<String, String> event = new LinkedHashMap<>(params);
        event.put("event", name);
        events.add(event);
    }

    /** "1" once more sessions than allowed pinged the code lately, else "0". */
    private String concurrencyPing(Map<String, String> params) {
        Map<String, Long> sessions = sessionsByCode.computeIfAbsent(params.get("concurrencyCode"), k -> new ConcurrentHashMap<>());
        long now = System.currentTimeMillis();
        sessions.values().removeIf(last -> now - last > SESSION_TIMEOUT_MS);
        sessions.put(params.get("concurrencySessionId"), now);
        return sessions.size() > Integer.parseInt(params.get("concurrencyMaxCount")) ? "1" : "0";
    }



    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
