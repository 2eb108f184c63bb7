/*
 * Sends rebuildJwt POSTs carrying a jwt header, and optionally a tenant header, and inspects the
 * response body, status code and response headers. token encodes a VenusUserIdentity with the
 * ADMIN role for a given ttl in milliseconds and secret key, so the tests can make valid, expired
 * and wrongly signed tokens. The tests check three things: the rebuilt jwt carries the token's
 * identity and tenant, expired or foreign-key tokens get status 601, and the jwt response header
 * is renewed only for a token close to expiry.
 */
package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.local.utils.JWTContext;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Requests with a jwt header: JwtSecurityAuthorizationFilter with the identity transform
 * strategies, its 601 answer, and the renewal by rebuildJwt and JwtRefreshAuthorizationFilter.
 */
class JwtTest extends VenusTestBase {

  @Autowired
  private SimpleSecurityProperties simpleSecurityProperties;

  /**
   * ttl is in milliseconds: 1800000 is 30 minutes and 60000 one minute.
   */
  private String token(String account, String tenantCode, int ttl, String secretKey) {
    return JwtUtils.encode(new VenusUserIdentity(account, tenantCode, new String[] {"ADMIN"}), ttl, secretKey);
  }

  private ResponseEntity<JSONObject> rebuildJwt(String jwt, String tenantHeader) {
    HttpHeaders headers = new HttpHeaders();
    headers.set("jwt", jwt);
    if (tenantHeader != null) {
      // The tenant header is sent Base64-encoded, the form the server reads.
      headers.set("tenant", Base64.getEncoder().encodeToString(tenantHeader.getBytes(StandardCharsets.UTF_8)));
    }
    return restTemplate.exchange("/v1/security/jwt/rebuildJwt", HttpMethod.POST, new HttpEntity<>(headers), JSONObject.class);
  }

  @Test
  void validTokenIsAuthenticatedAndRebuilt() {
    String secretKey = simpleSecurityProperties.getSecretKey();
    // the identity of the token wins over the tenant header of the request
    ResponseEntity<JSONObject> response = rebuildJwt(token("u1", "t3", 1800000, secretKey), "t1");
    assertEquals("E0", response.getBody().getString("responseCode"));
    JWTContext rebuilt = JwtUtils.decode(response.getBody().getString("data"), secretKey);
    assertEquals("u1", rebuilt.getAccount());
    assertEquals("t3", rebuilt.getTenantCode());
    assertEquals("ADMIN", rebuilt.getUserInfo().getJSONArray("roleCodes").getString(0));
  }

  @Test
  void expiredOrBadTokenGets601() throws InterruptedException {
    // A 1 ms ttl and the 20 ms sleep leave the token expired when it is sent.
    String expired = token("u1", "t3", 1, simpleSecurityProperties.getSecretKey());
    Thread.sleep(20);
    assertEquals(601, rebuildJwt(expired, null).getStatusCodeValue());
    // Signed with a key the server does not hold, so the signature check fails.
    String otherKey = token("u1", "t3", 1800000, "another-secret-key");
    assertEquals(601, rebuildJwt(otherKey, null).getStatusCodeValue());
  }

  @Test
  void refreshFilterRenewsOnlyTokensAboutToExpire() {
    String secretKey = simpleSecurityProperties.getSecretKey();
    // a token issued for 30 minutes with one minute left, inside the refresh window (jwt-refresh-time)
    String longLived = token("u1", "t3", 1800000, secretKey);
    // Re-encodes the decoded identity with a one-minute ttl, keeping the same account and tenant.
    String aboutToExpire = JwtUtils.encode(JwtUtils.decode(longLived, secretKey), 60000, secretKey);
    // The renewed token comes back in the jwt response header, not in the body.
    String renewed = rebuildJwt(aboutToExpire, null).getHeaders().getFirst("jwt");
    JWTContext context = JwtUtils.decode(renewed, secretKey);
    assertEquals("u1", context.getAccount());
    // renewed for the token's own ttl
    assertTrue(context.getExpiration().getTime() - System.currentTimeMillis() > 1700000);
    // a token with more time left is handed back as it came
    assertEquals(longLived, rebuildJwt(longLived, null).getHeaders().getFirst("jwt"));
  }
}
