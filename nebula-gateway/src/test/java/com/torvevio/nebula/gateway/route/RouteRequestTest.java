package com.torvevio.nebula.gateway.route;

import com.sun.net.httpserver.HttpServer;
import com.torvevio.nebula.gateway.GatewayTestBase;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job: a request for a tenant domain reaches a backend node that the gateway tables name, and the
 * answer comes back; an unknown domain is answered 404.
 */
class RouteRequestTest extends GatewayTestBase {

  private final List<HttpServer> nodes = new java.util.ArrayList<>();

  @AfterEach
  void stopNodes() {
    nodes.forEach(node -> node.stop(0));
  }

  private HttpServer node(String name) throws Exception {
    HttpServer node = startNode(name);
    nodes.add(node);
    return node;
  }

  @Test
  void routesTenantDomainToItsNode() throws Exception {
    HttpServer boot = node("boot");
    String bucketId = createBucket();
    createBucketBoot(bucketId, boot.getAddress().getPort(), 1);
    String tenantCode = "r" + unique();
    String domain = tenantCode + ".route.test";
    createTenant(tenantCode, bucketId, List.of(Map.of("domain", domain, "appType", 1, "external", false)));
    refreshConfiguration();

    // the client encodes the template's '%', so the value sent is the text "a%20b", decoded once
    String answer = requestTo(domain, "/orders/list?name=a%20b").expectStatus().isOk()
        .expectBody(String.class).returnResult().getResponseBody();
    assertEquals("boot GET /orders/list?name=a%2520b ", answer);
    // a query value holding a '%' (sent encoded as %25) reaches the node unchanged
    requestTo(domain, "/orders/list?rate=100%").expectStatus().isOk()
        .expectBody(String.class).isEqualTo("boot GET /orders/list?rate=100%25 ");

    requestTo("nobody-" + unique() + ".route.test", "/orders/list").expectStatus().isNotFound();
  }

  /**
   * Internal domains go to the bucket's spring boot nodes in turn, external domains to its nodejs
   * nodes, and a request body reaches the node after the gateway has read it for its listeners.
   */
  @Test
  void balancesInternalNodesAndSendsExternalDomainsToNodejs() throws Exception {
    HttpServer bootA = node("bootA");
    HttpServer bootB = node("bootB");
    HttpServer nodejs = node("nodejs");
    String bucketId = createBucket();
    createBucketBoot(bucketId, bootA.getAddress().getPort(), 2);
    createBucketBoot(bucketId, bootB.getAddress().getPort(), 2);
    createBucketNode(bucketId, nodejs.getAddress().getPort(), 2);
    String tenantCode = "b" + unique();
    String internal = tenantCode + ".api.test";
    String external = tenantCode + ".www.test";
    createTenant(tenantCode, bucketId, List.of(Map.of("domain", internal, "appType", 2, "external", false),
        Map.of("domain", external, "appType", 2, "external", true)));
    refreshConfiguration();

    Set<String> answeredBy = new HashSet<>();
    for (int i = 0; i < 2; i++) {
      String answer = requestTo(internal, "/x").expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
      answeredBy.add(answer.substring(0, answer.indexOf(' ')));
    }
    assertEquals(Set.of("bootA", "bootB"), answeredBy);

    requestTo(external, "/index.html").expectStatus().isOk().expectBody(String.class).isEqualTo("nodejs GET /index.html ");

    // a write to an internal domain needs a referer from a known domain (RefererFilter)
    String posted = client.post().uri("/form").header("Host", internal).header("Referer", "http://" + external + "/index.html")
        .contentType(MediaType.APPLICATION_JSON).bodyValue("{\"k\":\"v\"}")
        .exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    assertEquals("{\"k\":\"v\"}", posted.substring(posted.indexOf("POST /form ") + "POST /form ".length()));
  }
}
