package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * Requests go to the running program as its fixed identity (admin, role ADMIN, tenant "default");
 * calls straight to the beans run in that tenant too.
 */
abstract class RbacTestSupport extends VenusTestBase {

  static final String TENANT = "default";

  @BeforeEach
  void bindTenant() {
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo(TENANT));
  }

  @AfterEach
  void unbindTenant() {
    TenantContextHolder.clean();
  }

  /** A code no earlier run has used (the database outlives the runs). */
  static String unique(String prefix) {
    return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
  }

  /** The answer of a request, as JSON. */
  JSONObject call(HttpMethod method, String url, Object body, HttpHeaders headers) {
    HttpHeaders requestHeaders = new HttpHeaders();
    requestHeaders.setContentType(MediaType.APPLICATION_JSON);
    if (headers != null) {
      requestHeaders.addAll(headers);
    }
    return restTemplate.exchange(url, method, new HttpEntity<>(body, requestHeaders), JSONObject.class).getBody();
  }

  /** The data of a request that succeeds. */
  <T> T ok(HttpMethod method, String url, Object body, Class<T> dataClass) {
    JSONObject answer = call(method, url, body, null);
    assertEquals("E0", answer.getString("responseCode"), () -> answer.toJSONString());
    return answer.getObject("data", dataClass);
  }

  /** The error message of a request that the program refuses. */
  String refused(HttpMethod method, String url, Object body) {
    JSONObject answer = call(method, url, body, null);
    assertEquals("E501", answer.getString("responseCode"), () -> answer.toJSONString());
    return answer.getString("errorMsg");
  }

  /** A new role of tenant "default" (POST /v1/rbac/roles). */
  JSONObject role() {
    JSONObject role = new JSONObject();
    role.put("roleCode", unique("R"));
    role.put("roleName", "role " + role.getString("roleCode"));
    return ok(HttpMethod.POST, "/v1/rbac/roles", role, JSONObject.class);
  }

  /** A default-type competence (a menu item when viewItem is 1) as the JSON the endpoints take. */
  static JSONObject competenceJson(String code, String parentCode, int viewItem, String resource, String methods) {
    JSONObject json = new JSONObject();
    json.put("type", "default");
    json.put("code", code);
    json.put("comment", "c-" + code);
    json.put("viewItem", viewItem);
    json.put("parentCode", parentCode);
    json.put("resource", resource);
    json.put("methods", methods);
    return json;
  }

  /** A default-type button as the JSON the endpoints take. */
  static JSONObject buttonJson(String code, String... roleCodes) {
    JSONObject json = new JSONObject();
    json.put("type", "default");
    json.put("code", code);
    json.put("name", "b-" + code);
    json.put("roleCodes", roleCodes);
    return json;
  }

  /** Waits up to 10 s for a value that a Redis message makes appear. */
  static <T> T await(Supplier<T> lookup) throws InterruptedException {
    T value = lookup.get();
    for (int i = 0; value == null && i < 50; i++) {
      Thread.sleep(200);
      value = lookup.get();
    }
    return value;
  }
}
