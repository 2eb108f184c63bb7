package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torvevio.nebula.security.local.voter.DefaultAuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.local.voter.NebulaSecurityAccessDecisionVoter;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.web.FilterInvocation;

/**
 * URL authorisation: the only voter of the security chain, NebulaSecurityAccessDecisionVoter.
 */
class AuthorisationTest extends VenusTestBase {

  private static final String MAPPED_URL = "/v1/security/jwt/rebuildJwt";

  @Autowired
  private NebulaSecurityAccessDecisionVoter voter;

  @Autowired
  private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;

  private int vote(Authentication authentication, String url, String query) {
    MockHttpServletRequest request = new MockHttpServletRequest("POST", url);
    request.setServletPath(url);
    request.setQueryString(query);
    FilterInvocation invocation = new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain());
    return voter.vote(authentication, invocation, Collections.emptyList());
  }

  private Authentication user(String role) {
    UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("u1", null,
        AuthorityUtils.createAuthorityList(role));
    token.setDetails(new VenusUserIdentity("u1", "default", new String[] {role}));
    return token;
  }

  @Test
  void ignoredUrlsAndAdminPassAnonymousDoesNot() {
    Authentication anonymous = new AnonymousAuthenticationToken("key", "anonymousUser",
        AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS"));
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote(anonymous, "/doc.html", null));
    assertThrows(AccessDeniedException.class, () -> vote(anonymous, MAPPED_URL, null));
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote(user("ADMIN"), MAPPED_URL, null));
  }

  @Test
  void otherRolePassesOnlyWhereTheCompetenceListenerAllows() {
    // with the default listener every mapped URL is for ADMIN only
    assumeTrue(authenticationCompetenceEventListener instanceof DefaultAuthenticationCompetenceEventListener);
    assertEquals(AccessDecisionVoter.ACCESS_DENIED, vote(user("USER"), MAPPED_URL, null));
    // a query string does not take the URL out of its mapping
    assertEquals(AccessDecisionVoter.ACCESS_DENIED, vote(user("USER"), MAPPED_URL, "a=1"));
    // a URL no controller maps is not guarded
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote(user("USER"), "/v1/no/such/url", null));
  }
}
