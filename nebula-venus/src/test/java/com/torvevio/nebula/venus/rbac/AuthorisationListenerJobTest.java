package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Job: the authorisation listener - a role's competences decide whether a URL and method are
 * allowed (the URL authorisation of the security parts asks it for the roles of a request).
 */
class AuthorisationListenerJobTest extends RbacTestSupport {

  private static final String RESOURCE = "/v1/rbac/roles/findByConditions";

  @Autowired
  private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;
  @Autowired
  private CompetenceVoService competenceVoService;
  @Autowired
  private CompetenceCacheService competenceCacheService;
  @Autowired
  private RoleVoService roleVoService;
  @Autowired
  private RequestMappingHandlerMapping requestMappingHandlerMapping;

  @Test
  void roleCompetencesDecideUrlAndMethod() throws InterruptedException {
    String role = role(roleVoService).getRoleCode();
    String code = unique("F");
    JSONObject competence = competenceJson(code, null, 0, RESOURCE, "GET");
    competence.put("roleCodes", new String[] {role});
    competenceVoService.create(competence);
    competenceCacheService.notifyCacheRefresh(TENANT);
    assertNotNull(await(() -> competenceCacheService.findByResource(RESOURCE, 1).stream()
        .filter(item -> code.equals(item.getCode())).findFirst().orElse(null)));

    List<RequestMappingInfo> matched = requestMappingHandlerMapping.getHandlerMethods().keySet().stream()
        .filter(info -> info.getPatternsCondition().getPatterns().contains(RESOURCE)).collect(Collectors.toList());
    assertTrue(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("GET", RESOURCE)).contains(role));
    // the competence names GET only; another tenant's request gets nothing from it either
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, TENANT, new MockHttpServletRequest("POST", RESOURCE)).contains(role));
    assertFalse(authenticationCompetenceEventListener.onRequestRoleCodes(matched, "other", new MockHttpServletRequest("GET", RESOURCE)).contains(role));
    assertTrue(authenticationCompetenceEventListener.onRequestIgnoreMethodCheckRoles().containsAll(Collections.singleton("ADMIN")));
  }
}
