package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.security.local.voter.NebulaSecurityAccessDecisionVoter;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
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

  private static final String RESOURCE = "/v1/rbac/roles/findByConditions";

  @Autowired
  private NebulaSecurityAccessDecisionVoter voter;
  @Autowired
  private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;
  @Autowired
  private CompetenceCacheService competenceCacheService;
  @Autowired
  private RequestMappingHandlerMapping requestMappingHandlerMapping;

  /** The voter's answer to "method RESOURCE" by a user of tenant "default" holding one role. */
  private int vote(String method, String roleCode) {
    MockHttpServletRequest request = new MockHttpServletRequest(method, RESOURCE);
    request.setServletPath(RESOURCE);
    UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("u1", null, AuthorityUtils.createAuthorityList(roleCode));
    user.setDetails(new VenusUserIdentity("u1", TENANT, new String[] {roleCode}));
    return voter.vote(user, new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain()), Collections.emptyList());
  }

  @Test
  void roleCompetencesDecideUrlAndMethod() throws InterruptedException {
    String role = role().getString("roleCode");
    String otherRole = role().getString("roleCode");
    String code = unique("F");
    JSONObject competence = competenceJson(code, null, 0, RESOURCE, "GET");
    competence.put("roleCodes", new String[] {role});
    ok(HttpMethod.POST, "/v1/competences/competences", competence, JSONObject.class);
    ok(HttpMethod.POST, "/v1/competences/competences/cache/notifyCacheRefresh", null, Object.class);
    assertNotNull(await(() -> competenceCacheService.findByResource(RESOURCE, 1).stream()
        .filter(item -> code.equals(item.getCode())).findFirst().orElse(null)));

    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote("GET", role));
    assertEquals(AccessDecisionVoter.ACCESS_DENIED, vote("GET", otherRole));

    // the competence names GET only, and its roles belong to tenant "default"
    List<RequestMappingInfo> matched = requestMappingHandlerMapping.getHandlerMethods().keySet().stream()
        .filter(info -> info.getPatternsCondition().getPatterns().contains(RESOURCE)).collect(Collectors.toList());
    assertTrue(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("GET", RESOURCE)).contains(role));
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("POST", RESOURCE)).contains(role));
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, "other", new MockHttpServletRequest("GET", RESOURCE)).contains(role));
  }
}
