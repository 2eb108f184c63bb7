/*
 * Exercises the gateway's admin endpoints through WebTestClient and checks the stored rows
 * directly through the autowired repositories, so each write is verified in the database and not
 * only in the answer. The first test takes a gateway, a bucket, a bucket boot and a bucket node
 * through create, update, query, disable and delete. The second checks that an IPv6 node address
 * passes validation. The third covers tenants with their domains and interface monitor mappings.
 * Codes come from unique(), so rows left by earlier runs in the same database do not collide.
 */
package com.torvevio.nebula.gateway.admin;

import com.torvevio.nebula.gateway.GatewayTestBase;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.BucketBootRepository;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.repository.BucketNodejsRepository;
import com.torvevio.nebula.gateway.local.repository.GatewayInfoRepository;
import com.torvevio.nebula.gateway.local.repository.InterfaceMonitorMappingRepository;
import com.torvevio.nebula.gateway.local.repository.TenantDomainRepository;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the admin endpoints under /v1/gateway/* create, read, update and delete the gateway tables
 * in MariaDB.
 */
class AdminEndpointsTest extends GatewayTestBase {

  /**
   * The repositories read the tables behind the endpoints, confirming what the HTTP answers
   * report.
   */
  @Autowired
  private GatewayInfoRepository gatewayInfoRepository;
  @Autowired
  private BucketInfoRepository bucketInfoRepository;
  @Autowired
  private BucketBootRepository bucketBootRepository;
  @Autowired
  private BucketNodejsRepository bucketNodejsRepository;
  @Autowired
  private TenantInfoRepository tenantInfoRepository;
  @Autowired
  private TenantDomainRepository tenantDomainRepository;
  @Autowired
  private InterfaceMonitorMappingRepository interfaceMonitorMappingRepository;

  @Test
  void gatewaysBucketsAndNodes() {
    String gatewayCode = "g-" + unique();
    Map<String, Object> gateway = ok(postJson("/v1/gateway/gatewayInfos", Map.of("gatewayCode", gatewayCode, "remark", "first")));
    String gatewayId = (String) gateway.get("id");
    ok(patchJson("/v1/gateway/gatewayInfos", Map.of("id", gatewayId, "remark", "second")));
    assertEquals("second", gatewayInfoRepository.findByGatewayCode(gatewayCode).getRemark());

    // A mutable copy, because the same body is reused for the PATCH once id, remark and expire are
    // added.
    Map<String, Object> bucketBody = new HashMap<>(Map.of("bucketCode", "b-" + unique(), "approve", false, "monopoly", false,
        "versionCode", "v1", "versionValue", "1", "remark", "first", "gatewayInfo", ref(gatewayId)));
    Map<String, Object> bucket = ok(postJson("/v1/gateway/bucketInfos", bucketBody));
    String bucketId = (String) bucket.get("id");
    bucketBody.put("id", bucketId);
    bucketBody.put("remark", "second");
    // expire goes into the update body explicitly as false; the disable call below is then
    // expected to turn it true.
    bucketBody.put("expire", false);
    ok(patchJson("/v1/gateway/bucketInfos", bucketBody));
    List<Map<String, Object>> buckets = ok(get("/v1/gateway/bucketInfos/findByGatewayInfo?gatewayInfoId=" + gatewayId));
    assertEquals(1, buckets.size());
    assertEquals("second", buckets.get(0).get("remark"));
    // disable takes the id as a request parameter and marks the bucket expired; the repository
    // lookup still finds the row, so it is not deleted.
    ok(post("/v1/gateway/bucketInfos/disable?bucketInfoId=" + bucketId));
    assertTrue(bucketInfoRepository.findById(bucketId).orElseThrow().getExpire());

    // The boot is created on port 9001, then moved to 9002 by a full PATCH body that repeats every
    // field.
    String bootId = createBucketBoot(bucketId, 9001, 1);
    ok(patchJson("/v1/gateway/bucketBoots", Map.of("id", bootId, "ip", "127.0.0.1", "port", 9002, "agreement", "http", "appType", 1,
        "bucketInfo", ref(bucketId))));
    List<Map<String, Object>> boots = ok(get("/v1/gateway/bucketBoots/findByBucketInfo?bucketInfoId=" + bucketId));
    assertEquals(9002, boots.get(0).get("port"));
    // a node whose IP is not an IP address is refused and not stored
    Map<String, Object> refused = postJson("/v1/gateway/bucketBoots", Map.of("ip", "127.0.0", "port", 9003, "agreement", "http",
        "appType", 1, "bucketInfo", ref(bucketId)));
    // postJson expects HTTP 200, so the refusal arrives as E501 inside a successful response, and
    // the repository still holds only the one updated boot.
    assertEquals("E501", refused.get("responseCode"));
    assertEquals(1, bucketBootRepository.findDetailsByBucketInfo(bucketId).size());
    ok(post("/v1/gateway/bucketBoots/deleteByBucketBootId?bucketBootId=" + bootId));
    assertFalse(bucketBootRepository.existsById(bootId));

    // The answer is expected to list only appType 4, the new node's; the boot deleted above no
    // longer exists.
    String nodeId = createBucketNode(bucketId, 9004, 4);
    assertEquals(List.of(4), ok(get("/v1/gateway/bucketInfos/findAppTypeById?bucketInfoId=" + bucketId + "&external=true")));
    ok(post("/v1/gateway/bucketNodes/deleteByBucketNodeId?bucketNodeId=" + nodeId));
    assertFalse(bucketNodejsRepository.existsById(nodeId));
  }

  /** A node given by a compressed IPv6 address is accepted. */
  @Test
  void acceptsCompressedIpv6NodeAddress() {
    // A fresh bucket bound to this gateway's own info row; ok() fails the test unless the answer
    // is E0 with success true.
    String bucketId = createBucket();
    ok(postJson("/v1/gateway/bucketBoots", Map.of("ip", "::1", "port", 9006, "agreement", "http", "appType", 1, "bucketInfo", ref(bucketId))));
  }

  @Test
  @SuppressWarnings("unchecked")
  void tenantsDomainsAndMonitorMappings() {
    String bucketId = createBucket();
    createBucketBoot(bucketId, 9005, 1);
    String tenantCode = "a" + unique();
    // The tenant starts with the one domain .one.test; the PATCH below replaces the domain list,
    // and the details then show only .two.test.
    createTenant(tenantCode, bucketId, List.of(Map.of("domain", tenantCode + ".one.test", "appType", 1, "external", false)));
    TenantInfo stored = tenantInfoRepository.findDetailsByTenantCode(tenantCode);
    ok(patchJson("/v1/gateway/tenantInfos", Map.of("id", stored.getId(), "tenantCode", tenantCode, "tenantName", "renamed",
        "channel", "test", "remark", "test tenant", "weight", 3, "webKey", "k", "bucketInfo", ref(bucketId),
        "tenantDomains", List.of(Map.of("domain", tenantCode + ".two.test", "appType", 1, "external", false)))));
    Map<String, Object> details = ok(get("/v1/gateway/tenantInfos/findDetailsByTenantCode?tenantCode=" + tenantCode));
    assertEquals("renamed", details.get("tenantName"));
    assertEquals(List.of(tenantCode + ".two.test"), ((List<Map<String, Object>>) details.get("tenantDomains")).stream()
        .map(domain -> domain.get("domain")).collect(java.util.stream.Collectors.toList()));
    // disable sets state to false and leaves the tenant row in place.
    ok(post("/v1/gateway/tenantInfos/disable?id=" + stored.getId()));
    assertFalse(tenantInfoRepository.findById(stored.getId()).orElseThrow().getState());
    // Domains are deleted by their name, not by id.
    ok(post("/v1/gateway/domains/deleteByDomain?domain=" + tenantCode + ".two.test"));
    assertNull(tenantDomainRepository.findByDomain(tenantCode + ".two.test"));

    // a monitor mapping needs its tenant in the gateway's tenant cache
    String mappedTenant = "m" + unique();
    createTenant(mappedTenant, bucketId, List.of(Map.of("domain", mappedTenant + ".one.test", "appType", 1, "external", false)));
    // Without this refresh, mappedTenant would not be in the tenant cache when the mapping is
    // created below.
    refreshConfiguration();
    // Mutable, so the update can reuse it with the id and a new targetPort.
    Map<String, Object> mappingBody = new HashMap<>(Map.of("tenantCode", mappedTenant, "monitorName", "orders", "appType", 1,
        "groupCode", "g", "invokeType", 1, "sourceDomain", mappedTenant + ".source.test", "targetDomain", "127.0.0.1",
        "targetAgreement", "http", "targetPort", 9006, "remark", "test mapping"));
    Map<String, Object> mapping = ok(postJson("/v1/gateway/interfaceMonitors", mappingBody));
    String mappingId = (String) mapping.get("id");
    mappingBody.put("id", mappingId);
    mappingBody.put("targetPort", 9007);
    ok(patchJson("/v1/gateway/interfaceMonitors", mappingBody));
    assertEquals(9007, ((Map<String, Object>) ok(get("/v1/gateway/interfaceMonitors/findById?id=" + mappingId))).get("targetPort"));
    Map<String, Object> page = ok(get("/v1/gateway/interfaceMonitors/findByConditions?tenantCode=" + mappedTenant));
    assertEquals(1, ((List<?>) page.get("content")).size());
    // a mapping belongs to the bucket of its tenant
    String bucketCode = bucketInfoRepository.findById(bucketId).orElseThrow().getBucketCode();
    Map<String, Object> ofBucket = ok(get("/v1/gateway/interfaceMonitors/findByConditions?bucketCode=" + bucketCode));
    assertEquals(List.of(mappingId), ((List<Map<String, Object>>) ofBucket.get("content")).stream().map(row -> row.get("id"))
        .collect(java.util.stream.Collectors.toList()));
    // Appending x gives a bucket code that matches no bucket, so the filter must return an empty
    // page.
    Map<String, Object> ofOtherBucket = ok(get("/v1/gateway/interfaceMonitors/findByConditions?bucketCode=" + bucketCode + "x"));
    assertEquals(0, ((List<?>) ofOtherBucket.get("content")).size());
    // A plain post instead of ok(): only the success flag is checked here, followed by the row's
    // absence.
    Map<String, Object> deleted = post("/v1/gateway/interfaceMonitors/deleteById?id=" + mappingId);
    assertEquals(Boolean.TRUE, deleted.get("success"));
    assertFalse(interfaceMonitorMappingRepository.existsById(mappingId));
  }
}
