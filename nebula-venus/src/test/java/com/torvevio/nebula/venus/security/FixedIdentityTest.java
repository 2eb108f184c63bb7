package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.security.local.utils.JWTContext;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.venus.VenusTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

/**
 * The program's fixed identity (IgnoreJwtFilter): a request without a jwt runs as the independency
 * user under the tenant of the request. POST /v1/security/jwt/rebuildJwt shows who the request ran
 * as: it encodes the current identity into a new jwt.
 */
class FixedIdentityTest extends VenusTestBase {

  @Autowired
  private SimpleSecurityProperties simpleSecurityProperties;
  @Autowired
  private SimpleTenantProperties simpleTenantProperties;

  private JWTContext rebuildJwt(HttpHeaders headers) {
    JSONObject body = restTemplate.postForObject("/v1/security/jwt/rebuildJwt", new HttpEntity<>(headers), JSONObject.class);
    assertEquals("E0", body.getString("responseCode"));
    return JwtUtils.decode(body.getString("data"), simpleSecurityProperties.getSecretKey());
  }

  private static String base64(String value) {
    return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void requestWithoutTokenRunsAsFixedIdentity() {
    JWTContext jwt = rebuildJwt(new HttpHeaders());
    assertEquals("admin", jwt.getAccount());
    assertEquals("venus", jwt.getIdentityType());
    assertEquals("ADMIN", jwt.getUserInfo().getJSONArray("roleCodes").getString(0));
    // without a tenant header the request is served under the default tenant
    assertEquals("default", jwt.getTenantCode());
  }

  @Test
  void tenantHeaderNamesTheTenant() {
    HttpHeaders headers = new HttpHeaders();
    headers.set("tenant", base64("t1"));
    assertEquals("t1", rebuildJwt(headers).getTenantCode());
    // the gateway's form: Base64 of a JSON object with the tenantCode
    headers.set("tenant", base64("{\"tenantCode\":\"t2\"}"));
    assertEquals("t2", rebuildJwt(headers).getTenantCode());
  }

  @Test
  void withTheDefaultTenantSwitchedOffARequestNamingNoneIsRefused() {
    simpleTenantProperties.setUseDefaultTenantCode(false);
    try {
      JSONObject body = restTemplate.postForObject("/v1/security/jwt/rebuildJwt", new HttpEntity<>(new HttpHeaders()), JSONObject.class);
      assertEquals("E702", body.getString("responseCode"));
    } finally {
      simpleTenantProperties.setUseDefaultTenantCode(true);
    }
  }
}
