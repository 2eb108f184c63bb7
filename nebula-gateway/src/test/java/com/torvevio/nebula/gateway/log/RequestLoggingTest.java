/*
 * Two gateway logging checks built on the base class's helpers. The first sets up a bucket, a
 * tenant and an interface monitor that maps a source domain to a local HTTP node. It then sends a
 * request carrying a unique marker and polls the log search endpoint until the matching entry also
 * holds the response body. The second writes two log entries straight into the Elasticsearch
 * repository, four and two months old. It runs the clean-up task once and checks that only the
 * older entry is gone.
 */
package com.torvevio.nebula.gateway.log;

import com.sun.net.httpserver.HttpServer;
import com.torvevio.nebula.gateway.GatewayTestBase;
import com.torvevio.nebula.gateway.local.init.InterfaceMonitorEsCleanTask;
import com.torvevio.nebula.gateway.local.log.LogInfo;
import com.torvevio.nebula.gateway.local.log.LogInfoEsRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: each request through a monitored source domain is logged to Elasticsearch, the log search
 * endpoint finds it by its conditions, and the scheduled clean-up removes entries older than three
 * months.
 */
class RequestLoggingTest extends GatewayTestBase {

  /**
   * Lets the clean-up test save LogInfo rows with request times it chooses, without sending
   * requests through the gateway.
   */
  @Autowired
  private LogInfoEsRepository logInfoEsRepository;
  @Autowired
  private InterfaceMonitorEsCleanTask interfaceMonitorEsCleanTask;

  @Test
  @SuppressWarnings("unchecked")
  void monitoredRequestIsLoggedAndFound() throws Exception {
    // The node answers with its name, the method and the path with query, as the expected body
    // below shows; it is stopped in finally so its port is released even when an assertion fails.
    HttpServer node = startNode("partner");
    try {
      String bucketId = createBucket();
      createBucketBoot(bucketId, 9008, 1);
      // unique() keeps tenant codes, domains and the marker apart from data left by earlier runs,
      // since stored rows and logs outlive a test.
      String tenantCode = "l" + unique();
      createTenant(tenantCode, bucketId, List.of(Map.of("domain", tenantCode + ".log.test", "appType", 1, "external", false)));
      // The tenant is stored after start, so the cached routing data must be reloaded before its
      // domains are routed.
      refreshConfiguration();
      String sourceDomain = tenantCode + ".partner.test";
      // invokeType 1 here is the value the log search below filters on; the target is this machine
      // at the node's own port.
      ok(postJson("/v1/gateway/interfaceMonitors", Map.of("tenantCode", tenantCode, "monitorName", "partner orders", "appType", 1,
          "groupCode", "g", "invokeType", 1, "sourceDomain", sourceDomain, "targetDomain", "127.0.0.1",
          "targetAgreement", "http", "targetPort", node.getAddress().getPort(), "remark", "test mapping")));

      String marker = "m" + unique();
      requestTo(sourceDomain, "/orders?q=" + marker).expectStatus().isOk()
          .expectBody(String.class).isEqualTo("partner GET /orders?q=" + marker + " ");

      Map<String, Object> logInfo = null;
      // Logging happens after the answer, so the search polls up to 60 times at 500 ms (about 30
      // s); an entry found without a responseBody yet keeps the loop going. If nothing turns up,
      // logInfo stays null and the next line fails with a NullPointerException.
      for (int i = 0; i < 60 && (logInfo == null || logInfo.get("responseBody") == null); i++) {
        Thread.sleep(500);
        Map<String, Object> page = ok(get("/v1/gateway/logInfos/findByConditions?tenantCode=" + tenantCode + "&invokeType=1&content=" + marker));
        List<Map<String, Object>> content = (List<Map<String, Object>>) page.get("content");
        logInfo = content.isEmpty() ? null : content.get(0);
      }
      assertEquals("partner orders", logInfo.get("monitorName"));
      assertEquals(sourceDomain, logInfo.get("sourceDomain"));
      // Each query pair is logged as name=value followed by ";" and the platform line separator,
      // e.g. "q=m42;" plus a newline.
      assertEquals("q=" + marker + ";" + System.lineSeparator(), logInfo.get("requestParam"));
      assertEquals(200, logInfo.get("responseCode"));
      assertEquals("partner GET /orders?q=" + marker + " ", logInfo.get("responseBody"));
      // A GET without a body is logged with an empty string, not null.
      assertEquals("", logInfo.get("requestBody"));
    } finally {
      node.stop(0);
    }
  }

  @Test
  void cleanUpRemovesEntriesOlderThanThreeMonths() {
    LogInfo old = new LogInfo();
    old.setLogId("old-" + unique());
    old.setTenantCode("clean");
    // addMonths shifts by calendar months: minus 4 lies past the three-month limit, minus 2 lies
    // inside it.
    old.setRequestTime(DateUtils.addMonths(new Date(), -4));
    LogInfo recent = new LogInfo();
    recent.setLogId("recent-" + unique());
    recent.setTenantCode("clean");
    recent.setRequestTime(DateUtils.addMonths(new Date(), -2));
    logInfoEsRepository.save(old);
    logInfoEsRepository.save(recent);

    // Called directly instead of waiting for its schedule, so the check runs at once.
    interfaceMonitorEsCleanTask.cleanEs();

    assertFalse(logInfoEsRepository.existsById(old.getLogId()));
    assertTrue(logInfoEsRepository.existsById(recent.getLogId()));
  }
}
