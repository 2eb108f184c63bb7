/*
 * Stand-in for an S3-style object store (Huawei OBS, Tencent COS) — not part of any program.
 * It serves what the venus storage listeners of 088_boot call: PUT, GET, HEAD and DELETE of one object,
 * keeping the objects in memory. The bucket is the first path segment (path-style requests) or, when the
 * Host header starts with "<bucket>.", that label (virtual-host requests); the rest of the path is the key.
 * Signatures are not checked. Run: java ObjectStoreStub.java [port=9100] [host=127.0.0.1]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ObjectStoreStub {

  private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
    String host = args.length > 1 ? args[1] : "127.0.0.1";
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/", ObjectStoreStub::handle);
    server.setExecutor(Executors.newFixedThreadPool(8));
    server.start();
    System.out.println("object store stand-in listening on http://" + host + ":" + port);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String key = objectKey(exchange);
      String method = exchange.getRequestMethod();
      System.out.println(method + " " + exchange.getRequestURI() + " -> " + key);
      if (key == null) {
        // bucket-level requests (e.g. a bucket check): the bucket always exists
        exchange.getRequestBody().readAllBytes();
        send(exchange, 200, new byte[0], false);
        return;
      }
      switch (method) {
        case "PUT": {
          byte[] body = readBody(exchange.getRequestBody());
          OBJECTS.put(key, body);
          exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
          send(exchange, 200, new byte[0], false);
          break;
        }
        case "GET":
        case "HEAD": {
          byte[] body = OBJECTS.get(key);
          if (body == null) {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            send(exchange, 404, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>"
                .getBytes(StandardCharsets.UTF_8), "HEAD".equals(method));
            return;
          }
          exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
          exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
          send(exchange, 200, body, "HEAD".equals(method));
          break;
        }
        case "DELETE":
          OBJECTS.remove(key);
          send(exchange, 204, new byte[0], true);
          break;
        default:
          send(exchange, 405, new byte[0], false);
      }
    }
  }

  /** "bucket/key" of the request, or null when it names only a bucket. */
  private static String objectKey(HttpExchange exchange) {
    String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
    String hostHeader = exchange.getRequestHeaders().getFirst("Host");
    String hostName = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
    String bucket;
    String key;
    if (!hostName.isEmpty() && !Character.isDigit(hostName.charAt(0)) && hostName.contains(".")) {
      bucket = hostName.substring(0, hostName.indexOf('.'));
      key = path.startsWith("/") ? path.substring(1) : path;
    } else {
      String rest = path.startsWith("/") ? path.substring(1) : path;
      int slash = rest.indexOf('/');
      if (slash < 0) {
        return null;
      }
      bucket = rest.substring(0, slash);
      key = rest.substring(slash + 1);
    }
    return key.isEmpty() ? null : bucket + "/" + key;
  }

  private static byte[] readBody(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  private static void send(HttpExchange exchange, int status, byte[] body, boolean headOnly) throws IOException {
    if (headOnly || body.length == 0) {
      if (headOnly && body.length > 0) {
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
      }
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String md5(byte[] body) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
