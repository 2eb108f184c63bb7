/*
 * Checks how the competences of a role decide access to a URL and HTTP method. Each test first
 * creates roles and competences over HTTP, which run as the program's fixed identity. It then asks
 * for a cache refresh and polls CompetenceCacheService until the new entries show up. Only after
 * that does it query the security beans directly, or call over HTTP with the fixed identity's
 * roles swapped. RbacTestSupport binds tenant "default" around each test, and the direct bean
 * calls rely on that tenant.
 */
package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.local.voter.NebulaSecurityAccessDecisionVoter;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.web.FilterInvocation;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Job: the authorisation listener - a role's competences decide whether a URL and method are
 * allowed; the URL authorisation of the security parts (NebulaSecurityAccessDecisionVoter) asks it
 * for the roles of each request. (Over HTTP every user of this program carries the fixed roles, so
 * the voter is asked directly, for a user holding one role.)
 */
class AuthorisationListenerJobTest extends RbacTestSupport {

  /**
   * The URL the voter is asked about; it is also a real mapping of the program, so
   * requestMappingHandlerMapping has handlers for it.
   */
  private static final String RESOURCE = "/v1/rbac/roles/findByConditions";
  /**
   * A second real URL, bound in the HTTP test only to the role the fixed identity does not hold.
   */
  private static final String OTHER_RESOURCE = "/v1/competences/competences/findByConditions";

  @Autowired
  private NebulaSecurityAccessDecisionVoter voter;
  @Autowired
  private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;
  @Autowired
  private CompetenceCacheService competenceCacheService;
  @Autowired
  private RequestMappingHandlerMapping requestMappingHandlerMapping;
  @Autowired
  private SimpleSecurityProperties simpleSecurityProperties;

  /** The voter's answer to "method RESOURCE?query" by a user of tenant "default" holding one role. */
  private int vote(String method, String roleCode, String query) {
    // The servlet path and query string are set by hand, because a mock request does not derive
    // them from the URI, and the FilterInvocation builds the request URL from them.
    MockHttpServletRequest request = new MockHttpServletRequest(method, RESOURCE);
    request.setServletPath(RESOURCE);
    request.setQueryString(query);
    // The role is carried both as the token's authority and in the VenusUserIdentity details. The
    // credentials stay null.
    UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("u1", null, AuthorityUtils.createAuthorityList(roleCode));
    user.setDetails(new VenusUserIdentity("u1", TENANT, new String[] {roleCode}));
    // The attribute list is empty, so the answer comes from the role lookup alone. For example, a
    // GET by the role bound to RESOURCE gives ACCESS_GRANTED, and the same GET by a role with no
    // competence gives ACCESS_DENIED.
    return voter.vote(user, new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain()), Collections.emptyList());
  }

  @Test
  void roleCompetencesDecideUrlAndMethod() throws InterruptedException {
    // Two fresh roles: only the first is bound to the new competence, and the second serves as the
    // counter-example.
    String role = role().getString("roleCode");
    String otherRole = role().getString("roleCode");
    String code = unique("F");
    // viewItem 0 makes the competence a plain resource rather than a menu item, bound to RESOURCE
    // for GET only.
    JSONObject competence = competenceJson(code, null, 0, RESOURCE, "GET");
    competence.put("roleCodes", new String[] {role});
    ok(HttpMethod.POST, "/v1/competences/competences", competence, JSONObject.class);
    // The new competence reaches the cache only after this notify. await then polls for up to 10 s
    // until its code is found under RESOURCE.
    ok(HttpMethod.POST, "/v1/competences/competences/cache/notifyCacheRefresh", null, Object.class);
    assertNotNull(await(() -> competenceCacheService.findByResource(RESOURCE, 1).stream()
        .filter(item -> code.equals(item.getCode())).findFirst().orElse(null)));

    // By this point the cache holds the competence, so the vote reflects its binding.
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote("GET", role, null));
    assertEquals(AccessDecisionVoter.ACCESS_DENIED, vote("GET", otherRole, null));
    // a query string does not take the URL out of its competence
    assertEquals(AccessDecisionVoter.ACCESS_DENIED, vote("GET", otherRole, "a=1"));

    // the competence names GET only, and its roles belong to tenant "default"
    List<RequestMappingInfo> matched = requestMappingHandlerMapping.getHandlerMethods().keySet().stream()
        .filter(info -> info.getPatternsCondition().getPatterns().contains(RESOURCE)).collect(Collectors.toList());
    // matched holds every handler mapping whose patterns include RESOURCE. The listener should
    // return the bound role only for a GET in tenant "default", not for a POST or for tenant
    // "other".
    assertTrue(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("GET", RESOURCE)).contains(role));
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("POST", RESOURCE)).contains(role));
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, "other", new MockHttpServletRequest("GET", RESOURCE)).contains(role));
  }

  /**
   * Over HTTP, as the program runs with its fixed identity given a role other than ADMIN
   * (security.independency-roles): a URL of a menu bound to that role is granted, and the menu shows
   * only the buttons bound to that role; a URL bound only to another role is refused.
   */
  @Test
  void fixedIdentityOfAnotherRoleIsAuthorisedByItsCompetences() throws InterruptedException {
    // Two fresh roles: the menu on RESOURCE and one button are bound to role, and the other
    // resource and the second button to otherRole.
    String role = role().getString("roleCode");
    String otherRole = role().getString("roleCode");
    String menu = unique("M");
    JSONObject granted = competenceJson(menu, null, 1, RESOURCE, "GET");
    granted.put("roleCodes", new String[] {role});
    ok(HttpMethod.POST, "/v1/competences/competences", granted, JSONObject.class);
    String other = unique("F");
    JSONObject refused = competenceJson(other, null, 0, OTHER_RESOURCE, "GET");
    refused.put("roleCodes", new String[] {otherRole});
    ok(HttpMethod.POST, "/v1/competences/competences", refused, JSONObject.class);
    String button = unique("B");
    String otherButton = unique("B");
    ok(HttpMethod.POST, "/v1/competences/buttons", buttonJson(button, role), JSONObject.class);
    ok(HttpMethod.POST, "/v1/competences/buttons", buttonJson(otherButton, otherRole), JSONObject.class);
    // Both buttons are bound to the same menu, so the menu query below has to tell them apart by
    // role.
    for (String code : new String[] {button, otherButton}) {
      ok(HttpMethod.PATCH, "/v1/competences/competenceButtonMapping/bindByButtonCodeAndCompetenceCodes?buttonCode=" + code
          + "&competenceCodes=" + menu, null, Object.class);
    }
    ok(HttpMethod.POST, "/v1/competences/competences/cache/notifyCacheRefresh", null, Object.class);
    // Waiting for the menu to reach the cache with both buttons ensures the HTTP checks below see
    // the full bindings.
    assertNotNull(await(() -> competenceCacheService.findByResource(RESOURCE, 1).stream()
        .filter(item -> menu.equals(item.getCode()) && item.getButtons() != null && item.getButtons().size() == 2)
        .findFirst().orElse(null)));

    // The properties bean is shared by the whole test context, so the fixed roles are saved here
    // and put back in the finally block for the other tests.
    String[] fixedRoles = simpleSecurityProperties.getIndependencyRoles();
    simpleSecurityProperties.setIndependencyRoles(new String[] {role});
    try {
      // restTemplate requests now run with only role, so RESOURCE is allowed and OTHER_RESOURCE,
      // bound to otherRole alone, is refused with 403.
      assertEquals(HttpStatus.OK, restTemplate.getForEntity(RESOURCE, String.class).getStatusCode());
      assertEquals(HttpStatus.FORBIDDEN, restTemplate.getForEntity(OTHER_RESOURCE, String.class).getStatusCode());
      // Of the menu's two buttons, the current-user query should return just the one bound to
      // role.
      JSONArray buttons = ok(HttpMethod.GET, "/v1/competences/competences/cache/findByViewItemAndCurrentUser?viewItem=true&codeOrComment="
          + menu, null, JSONArray.class).getJSONObject(0).getJSONArray("buttons");
      assertEquals(1, buttons.size());
      assertEquals(button, buttons.getJSONObject(0).getString("code"));
      assertEquals(role, buttons.getJSONObject(0).getJSONArray("roleCodes").getString(0));
    } finally {
      simpleSecurityProperties.setIndependencyRoles(fixedRoles);
    }
  }

  /** A mapping with two paths: the roles of the competences of both paths are asked for. */
  @Test
  void competencesOfEveryPathOfAMappingGiveTheirRoles() throws InterruptedException {
    // Two fresh roles and two competences on the paths /p/first and /p/second, each bound to one
    // of the roles.
    String role = role().getString("roleCode");
    String otherRole = role().getString("roleCode");
    String first = unique("F");
    String second = unique("F");
    for (String[] item : new String[][] {{first, role}, {second, otherRole}}) {
      JSONObject competence = competenceJson(item[0], null, 0, "/p/" + item[0], "GET");
      competence.put("roleCodes", new String[] {item[1]});
      ok(HttpMethod.POST, "/v1/competences/competences", competence, JSONObject.class);
    }
    ok(HttpMethod.POST, "/v1/competences/competences/cache/notifyCacheRefresh", null, Object.class);
    // The lookup yields null until both paths are cached, so await keeps polling until both
    // competences are present.
    assertNotNull(await(() -> competenceCacheService.findByResource("/p/" + first, 1).isEmpty()
        || competenceCacheService.findByResource("/p/" + second, 1).isEmpty() ? null : true));

    // A mapping built by hand with both paths. The request matches only the first path, yet roles
    // from the competences of both paths are expected.
    RequestMappingInfo mapping = RequestMappingInfo.paths("/p/" + first, "/p/" + second).build();
    Set<String> roles = authenticationCompetenceEventListener.onRequestRoleCodes(Collections.singletonList(mapping), TENANT,
        new MockHttpServletRequest("GET", "/p/" + first));
    // On failure, the message shows the roles that came back.
    assertTrue(roles.contains(role) && roles.contains(otherRole), roles::toString);
  }
}
