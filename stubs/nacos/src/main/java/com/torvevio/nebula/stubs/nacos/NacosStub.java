/*
 * Stand-in for a Nacos 1.4 server (stubs/nacos), not part of any program. No registry here serves a runnable
 * Nacos server, so this small server answers the HTTP calls that nacos-client 1.4 makes for the event engine's
 * registry (event.scheme=nacos: NacosDataPersistenceProcessor through NacosConfig's ConfigService), the
 * NebulaNet* event classes (naming and config services) and Spring Cloud Alibaba's discovery:
 *   config:  GET / POST / DELETE /nacos/v1/cs/configs, POST /nacos/v1/cs/configs/listener (long polling)
 *   naming:  POST / DELETE /nacos/v1/ns/instance, PUT /nacos/v1/ns/instance/beat,
 *            GET /nacos/v1/ns/instance/list, GET /nacos/v1/ns/service/list
 * Configs and instances live in memory (ConfigStore, NamingStore); listeners are told of changes.
 * There is no authentication: the programs here give the client no user name.
 *
 * Start: java -jar stubs/nacos/target/stub-nacos.jar [port [host]]   (127.0.0.1:8848)
 */
package com.torvevio.nebula.stubs.nacos;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves one HTTP context: handle merges the query string and the form body into one parameter
 * map, with body values replacing query values of the same name, then route picks an action by
 * method and path and hands it to the config store or the naming store, and the Reply is written
 * back with its headers. Parameter errors become 400 answers, other failures 500, and an
 * interrupted long poll 503. main also runs a daemon thread that calls the naming store's expire
 * once a second. Configs and instances live only in this process and are lost at restart, unlike a
 * Nacos server, which keeps configs in a database.
 */
public final class NacosStub {

    static final String VERSION = "1.4.2";
    private static final ObjectMapper JSON = new ObjectMapper();
    /** The server holds a listener this much shorter than the client's timeout, as Nacos does. */
    private static final long LISTENER_DELAY = 500;
    private static final long MIN_LISTENER_TIMEOUT = 10000;

    private final ConfigStore configs = new ConfigStore();
    private final NamingStore naming;

    /** An answer: status, content type and body. */
    private static final class Reply {
        final int status;
        final String contentType;
        final String body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int status, String body) {
            return new Reply(status, "text/plain;charset=UTF-8", body);
        }

        static Reply json(Object body) {
            return new Reply(200, "application/json;charset=UTF-8", body.toString());
        }
    }

    /** A missing or wrong parameter: 400 with its message, as the server's parameter checks answer. */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    NacosStub() throws IOException {
        naming = new NamingStore();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8848;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        NacosStub stub = new NacosStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 64);
        server.createContext("/", stub::handle);
        // long-polling listeners hold their thread, so the pool grows with them
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "instance-expiry");
            t.setDaemon(true);
            return t;
        });
        sweeper.scheduleWithFixedDelay(stub.naming::expire, 1, 1, TimeUnit.SECONDS);
        System.out.println("Nacos stand-in " + VERSION + " listening on http://" + host + ":" + port + "/nacos");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            reply = route(method, path, params, exchange);
        } catch (BadRequest e) {
            reply = Reply.text(400, "caused: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply = Reply.text(503, "interrupted");
        } catch (IOException | RuntimeException e) {
            reply = Reply.text(500, "caused: " + e);
        }
        if (!path.endsWith("/beat") && !(path.endsWith("/listener") && reply.body.isEmpty())) {
            System.out.println(method + " " + path + " " + reply.status);
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, String path, Map<String, String> params, HttpExchange exchange)
            throws IOException, InterruptedException {
        switch (method + " " + path) {
            case "GET /nacos/v1/cs/configs":
                return getConfig(params);
            case "POST /nacos/v1/cs/configs":
                return publishConfig(params);
            case "DELETE /nacos/v1/cs/configs":
                configs.remove(required(params, "dataId"), required(params, "group"), params.get("tenant"));
                return Reply.text(200, "true");
            case "POST /nacos/v1/cs/configs/listener":
                return listen(params, exchange);
            case "POST /nacos/v1/ns/instance":
                return register(params);
            case "DELETE /nacos/v1/ns/instance":
                naming.deregister(namespace(params), groupedName(params), required(params, "ip"), port(params), cluster(params));
                return Reply.text(200, "ok");
            case "PUT /nacos/v1/ns/instance/beat":
                return beat(params);
            case "GET /nacos/v1/ns/instance/list":
                return listInstances(params, exchange);
            case "GET /nacos/v1/ns/service/list":
                return Reply.json(naming.serviceList(namespace(params), params.get("groupName"),
                        intParam(params, "pageNo", 1), intParam(params, "pageSize", 10)));
            default:
                return Reply.text(404, "no such api: " + method + " " + path);
        }
    }

    private Reply getConfig(Map<String, String> params) {
        ConfigStore.Config config = configs.get(required(params, "dataId"), group(params), params.get("tenant"));
        if (config == null) {
            return Reply.text(404, "config data not exist");
        }
        Reply reply = Reply.text(200, config.content);
        reply.headers.put("Content-MD5", config.md5);
        reply.headers.put("Config-Type", config.type);
        reply.headers.put("Last-Modified", String.valueOf(config.modified));
        return reply;
    }

    private Reply publishConfig(Map<String, String> params) {
        String content = params.get("content");
        if (content == null || content.isBlank()) {
            throw new BadRequest("content is blank");
        }
        String type = params.get("type");
        configs.publish(required(params, "dataId"), group(params), params.get("tenant"), content,
                type == null || type.isBlank() ? "text" : type);
        return Reply.text(200, "true");
    }

    private Reply listen(Map<String, String> params, HttpExchange exchange) throws InterruptedException {
        String probe = params.get("Listening-Configs");
        if (probe == null) {
            throw new BadRequest("Listening-Configs is missing");
        }
        String timeoutHeader = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout");
        boolean noHangUp = "true".equals(exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup"));
        long timeout = 0;
        if (timeoutHeader != null) {
            timeout = Math.max(MIN_LISTENER_TIMEOUT, Long.parseLong(timeoutHeader) - LISTENER_DELAY);
        }
        // without the timeout header the check is a plain one: it answers at once
        return Reply.text(200, configs.listen(probe, timeout, noHangUp || timeoutHeader == null));
    }

    private Reply register(Map<String, String> params) throws IOException {
        NamingStore.Instance instance = new NamingStore.Instance();
        instance.ip = required(params, "ip");
        instance.port = port(params);
        instance.clusterName = cluster(params);
        instance.weight = params.containsKey("weight") ? Double.parseDouble(params.get("weight")) : 1.0;
        instance.healthy = !"false".equals(params.get("healthy"));
        // the client writes "enable" when it registers and "enabled" when it updates
        instance.enabled = !"false".equals(params.getOrDefault("enabled", params.get("enable")));
        instance.ephemeral = !"false".equals(params.get("ephemeral"));
        instance.metadata = NamingStore.metadata(params.get("metadata"));
        naming.register(namespace(params), groupedName(params), instance);
        return Reply.text(200, "ok");
    }

    private Reply beat(Map<String, String> params) {
        boolean known = naming.beat(namespace(params), groupedName(params), required(params, "ip"), port(params),
                cluster(params));
        ObjectNode out = JSON.createObjectNode();
        out.put("clientBeatInterval", NamingStore.BEAT_INTERVAL);
        // 20404 tells the client to register the instance again
        out.put("code", known ? 10200 : 20404);
        out.put("lightBeatEnabled", true);
        return Reply.json(out);
    }

    private Reply listInstances(Map<String, String> params, HttpExchange exchange) {
        int udpPort = intParam(params, "udpPort", 0);
        InetSocketAddress push = udpPort > 0
                ? new InetSocketAddress(exchange.getRemoteAddress().getAddress(), udpPort) : null;
        return Reply.json(naming.list(namespace(params), groupedName(params), params.get("clusters"),
                "true".equals(params.get("healthyOnly")), push));
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isBlank()) {
            throw new BadRequest("Param '" + name + "' is required.");
        }
        return value;
    }

    private static String group(Map<String, String> params) {
        String group = params.get("group");
        return group == null || group.isBlank() ? NamingStore.DEFAULT_GROUP : group;
    }

    private static String namespace(Map<String, String> params) {
        String namespace = params.get("namespaceId");
        return namespace == null || namespace.isBlank() ? "public" : namespace;
    }

    private static String groupedName(Map<String, String> params) {
        return NamingStore.groupedName(required(params, "serviceName"), params.get("groupName"));
    }

    private static String cluster(Map<String, String> params) {
        String cluster = params.get("clusterName");
        return cluster == null || cluster.isBlank() ? NamingStore.DEFAULT_CLUSTER : cluster;
    }

    private static int port(Map<String, String> params) {
        return intParam(params, "port", -1);
    }

    private static int intParam(Map<String, String> params, String name, int defaultValue) {
        String value = params.get(name);
        if (value == null || value.isBlank()) {
            if (defaultValue < 0) {
                throw new BadRequest("Param '" + name + "' is required.");
            }
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("Param '" + name + "' is not a number: " + value);
        }
    }

    /** Parses a query string or a form body (application/x-www-form-urlencoded). */
    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
