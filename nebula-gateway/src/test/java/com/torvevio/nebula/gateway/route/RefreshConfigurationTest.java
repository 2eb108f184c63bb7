package com.torvevio.nebula.gateway.route;

import com.sun.net.httpserver.HttpServer;
import com.torvevio.nebula.gateway.GatewayTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job: GET /v1/gateway/refreshConfiguration/trigger reloads the cached routing data, so a tenant
 * domain stored after the gateway started is routed only once the trigger has run.
 */
class RefreshConfigurationTest extends GatewayTestBase {

  @Test
  void newTenantDomainIsRoutedAfterTheTrigger() throws Exception {
    HttpServer boot = startNode("fresh");
    try {
      String bucketId = createBucket();
      createBucketBoot(bucketId, boot.getAddress().getPort(), 3);
      String tenantCode = "f" + unique();
      String domain = tenantCode + ".refresh.test";
      createTenant(tenantCode, bucketId, List.of(Map.of("domain", domain, "appType", 3, "external", false)));

      requestTo(domain, "/ping").expectStatus().isNotFound();
      refreshConfiguration();
      requestTo(domain, "/ping").expectStatus().isOk().expectBody(String.class).isEqualTo("fresh GET /ping ");
    } finally {
      boot.stop(0);
    }
  }
}
