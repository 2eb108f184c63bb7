package com.torvevio.nebula.gateway;

import com.sun.net.httpserver.HttpServer;
import com.torvevio.nebula.gateway.boot.GatewayBootstrap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The one Spring context configuration that every job test of the gateway shares: the program as
 * GatewayBootstrap starts it, on a random port, against MariaDB, Redis and the Elasticsearch
 * stand-in. Helpers call the gateway's own admin endpoints, and start backend nodes (small JDK
 * HTTP servers on free ports) that answer with their name, the request line and the body.
 */
@SpringBootTest(classes = GatewayBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class GatewayTestBase {

  private static final ParameterizedTypeReference<Map<String, Object>> JSON = new ParameterizedTypeReference<Map<String, Object>>() {};

  @LocalServerPort
  protected int port;

  @Autowired
  private WebTestClient autowiredClient;

  @Value("${gateway.code}")
  protected String gatewayCode;

  protected WebTestClient client;

  @BeforeEach
  void setUpClient() {
    client = autowiredClient.mutate().responseTimeout(Duration.ofSeconds(60)).build();
  }

  protected static String unique() {
    return UUID.randomUUID().toString().substring(0, 8);
  }

  /** POST a JSON body to an admin endpoint; returns the ResponseModel as a map. */
  protected Map<String, Object> postJson(String uri, Object body) {
    return client.post().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(body)
        .exchange().expectStatus().isOk().expectBody(JSON).returnResult().getResponseBody();
  }

  protected Map<String, Object> patchJson(String uri, Object body) {
    return client.patch().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(body)
        .exchange().expectStatus().isOk().expectBody(JSON).returnResult().getResponseBody();
  }

  /** POST with request parameters only. */
  protected Map<String, Object> post(String uri) {
    return client.post().uri(uri).exchange().expectStatus().isOk().expectBody(JSON).returnResult().getResponseBody();
  }

  protected Map<String, Object> get(String uri) {
    return client.get().uri(uri).exchange().expectStatus().isOk().expectBody(JSON).returnResult().getResponseBody();
  }

  /** The data of a successful ResponseModel. */
  @SuppressWarnings("unchecked")
  protected static <T> T ok(Map<String, Object> responseModel) {
    assertEquals("E0", responseModel.get("responseCode"), String.valueOf(responseModel));
    assertEquals(Boolean.TRUE, responseModel.get("success"), String.valueOf(responseModel));
    return (T) responseModel.get("data");
  }

  protected static Map<String, Object> ref(String id) {
    return Map.of("id", id);
  }

  /** The gateway_info row of this gateway (gateway.code), created through the admin endpoint on first use. */
  @SuppressWarnings("unchecked")
  protected String gatewayInfoId() {
    List<Map<String, Object>> gateways = ok(get("/v1/gateway/gatewayInfos/findAll"));
    for (Map<String, Object> gateway : gateways) {
      if (gatewayCode.equals(gateway.get("gatewayCode"))) {
        return (String) gateway.get("id");
      }
    }
    Map<String, Object> created = ok(postJson("/v1/gateway/gatewayInfos", Map.of("gatewayCode", gatewayCode, "remark", "test gateway")));
    return (String) created.get("id");
  }

  /** A new bucket bound to this gateway. */
  protected String createBucket() {
    Map<String, Object> bucket = ok(postJson("/v1/gateway/bucketInfos", Map.of("bucketCode", "b-" + unique(), "approve", false,
        "monopoly", false, "versionCode", "v1", "versionValue", "1", "remark", "test bucket", "gatewayInfo", ref(gatewayInfoId()))));
    return (String) bucket.get("id");
  }

  protected String createBucketBoot(String bucketId, int nodePort, int appType) {
    Map<String, Object> boot = ok(postJson("/v1/gateway/bucketBoots", Map.of("ip", "127.0.0.1", "port", nodePort, "agreement", "http",
        "appType", appType, "bucketInfo", ref(bucketId))));
    return (String) boot.get("id");
  }

  protected String createBucketNode(String bucketId, int nodePort, int appType) {
    Map<String, Object> node = ok(postJson("/v1/gateway/bucketNodes", Map.of("ip", "127.0.0.1", "port", nodePort, "agreement", "http",
        "appType", appType, "bucketInfo", ref(bucketId))));
    return (String) node.get("id");
  }

  /** A tenant served by the bucket, with the given domains (each a map of domain, appType, external). */
  protected void createTenant(String tenantCode, String bucketId, List<Map<String, Object>> domains) {
    ok(postJson("/v1/gateway/tenantInfos", Map.of("tenantCode", tenantCode, "tenantName", "tenant " + tenantCode, "channel", "test",
        "remark", "test tenant", "weight", 5, "webKey", "k", "state", true, "bucketInfo", ref(bucketId), "tenantDomains", domains)));
  }

  protected void refreshConfiguration() {
    Map<String, Object> result = get("/v1/gateway/refreshConfiguration/trigger");
    assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
  }

  /** A request to the gateway as if sent to the given host name. */
  protected WebTestClient.ResponseSpec requestTo(String host, String pathAndQuery) {
    return client.get().uri(pathAndQuery).header("Host", host).exchange();
  }

  /** A backend node: answers "name METHOD path?query body" with status 200. */
  protected static HttpServer startNode(String name) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String query = exchange.getRequestURI().getRawQuery();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String answer = name + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
          + (query == null ? "" : "?" + query) + " " + body;
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return server;
  }
}
