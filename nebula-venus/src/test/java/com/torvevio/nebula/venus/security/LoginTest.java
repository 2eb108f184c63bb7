/*
 * Tests the login and logout endpoints of a running context through the inherited restTemplate.
 * Each login posts a URL-encoded form with type "1", the account and the password, both encrypted
 * with FORM_KEY, and reads the JSON reply, where responseCode E0 means success and E501 a refused
 * login. The tests also check the answer to a cross-origin preflight, and that the session id
 * comes back both in Set-Cookie and in a JSESSIONID header. No test depends on another: each
 * builds its own headers.
 */
package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.Aes128Utils;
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
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Form login (SimpleLoginFormDetails, NebulaSecurityAuthenticationProvider with the program's
 * VenusAuthenticationDecisionStrategy) and logout. The form sends account and password AES-128/CBC
 * encrypted with the default key of security.login-aes-key, which SimpleLoginFormDetails decrypts
 * them with.
 */
class LoginTest extends VenusTestBase {

  /**
   * Sixteen characters, the key length AES-128 needs. It must equal the key the server decrypts
   * with; otherwise the decrypted account and password differ from what was sent and every login
   * here is refused.
   */
  private static final String FORM_KEY = "REPLACE_ME_KEY16";

  @Autowired
  private SimpleSecurityProperties simpleSecurityProperties;

  private static String encrypt(String value) {
    return Aes128Utils.encrypt(value, FORM_KEY, Aes128Utils.EncodeType.CBC, Aes128Utils.Padding.PKCS_7_PADDING);
  }

  /**
   * Gives only the JSON body; tests that need the response headers call loginResponse directly.
   */
  private JSONObject login(String account, String password, HttpHeaders headers) {
    return loginResponse(account, password, headers).getBody();
  }

  private ResponseEntity<JSONObject> loginResponse(String account, String password, HttpHeaders headers) {
    MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
    form.add("type", "1");
    form.add("account", encrypt(account));
    form.add("password", encrypt(password));
    // This changes the caller's headers object, so headers set before the call, such as the
    // tenant, go out with the form.
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    return restTemplate.postForEntity(simpleSecurityProperties.getLoginUrl(), new HttpEntity<>(form, headers), JSONObject.class);
  }

  @Test
  void rightAccountAndPasswordGetRolesAndJwtThenLogout() {
    HttpHeaders headers = new HttpHeaders();
    // The tenant header carries the Base64 of the code, not the code itself; the assertions below
    // expect the plain "t5" back in the body and in the token.
    headers.set("tenant", Base64.getEncoder().encodeToString("t5".getBytes(StandardCharsets.UTF_8)));
    JSONObject result = login("admin", "Venus#2024", headers);
    assertEquals("E0", result.getString("responseCode"));
    JSONObject data = result.getJSONObject("data");
    assertEquals("admin", data.getString("account"));
    assertEquals("ADMIN", data.getJSONArray("roles").getString(0));
    // the login runs under the tenant of the request
    assertEquals("t5", data.getString("tenantCode"));
    // The jwt is read with the configured secret key, and its claims must name the same account
    // and tenant as the body.
    JWTContext jwt = JwtUtils.decode(data.getString("jwt"), simpleSecurityProperties.getSecretKey());
    assertEquals("admin", jwt.getAccount());
    assertEquals("t5", jwt.getTenantCode());

    JSONObject logout = restTemplate.postForObject(simpleSecurityProperties.getLogoutUrl(), null, JSONObject.class);
    assertEquals("E0", logout.getString("responseCode"));
  }

  @Test
  void anotherOriginMayCallButNotWithTheSessionCookie() {
    HttpHeaders headers = new HttpHeaders();
    // A preflight (OPTIONS with Origin and Access-Control-Request-Method) is enough here; no login
    // is sent. The origin must be echoed back, while credentials are not allowed.
    headers.setOrigin("http://elsewhere.example");
    headers.setAccessControlRequestMethod(HttpMethod.POST);
    HttpHeaders answer = restTemplate.exchange(simpleSecurityProperties.getLoginUrl(), HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class)
        .getHeaders();
    assertEquals("http://elsewhere.example", answer.getAccessControlAllowOrigin());
    // HttpHeaders gives false both for an explicit "false" and for a missing header, so either
    // answer passes.
    assertFalse(answer.getAccessControlAllowCredentials());
  }

  @Test
  void sessionHeaderCarriesTheBareSessionId() {
    HttpHeaders answer = loginResponse("admin", "Venus#2024", new HttpHeaders()).getHeaders();
    String cookie = answer.getFirst(HttpHeaders.SET_COOKIE);
    // For a cookie "JSESSIONID=abc; Path=/" the substring runs from after the 11-character prefix
    // to the first ';', giving "abc", which must equal the JSESSIONID header. This needs the first
    // Set-Cookie to be the session cookie and to have a ';'.
    assertEquals(cookie.substring("JSESSIONID=".length(), cookie.indexOf(';')), answer.getFirst("JSESSIONID"));
  }

  @Test
  void wrongPasswordIsRefused() {
    JSONObject result = login("admin", "wrong-password", new HttpHeaders());
    // A refusal is shown by the body's fields: code E501, success false, a message and no data.
    assertEquals("E501", result.getString("responseCode"));
    assertFalse(result.getBoolean("success"));
    assertNotNull(result.getString("errorMsg"));
    assertNull(result.get("data"));
  }
}
