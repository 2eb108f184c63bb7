/*
 * Calls the injected voter directly with hand-built FilterInvocations instead of sending requests
 * through the filter chain. vote builds a POST request to a URL, and user builds an authenticated
 * token for u1 in tenant default with one role. The single test checks three outcomes: an
 * anonymous caller is granted /doc.html, is refused the rebuildJwt endpoint with a thrown
 * AccessDeniedException rather than a deny vote, and an ADMIN user is granted that endpoint.
 */
package com.torvevio.nebula.venus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevio.nebula.security.local.voter.NebulaSecurityAccessDecisionVoter;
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

  /**
   * An endpoint that is not ignored, used for both the refused and the granted case.
   */
  private static final String MAPPED_URL = "/v1/security/jwt/rebuildJwt";

  @Autowired
  private NebulaSecurityAccessDecisionVoter voter;

  private int vote(Authentication authentication, String url) {
    MockHttpServletRequest request = new MockHttpServletRequest("POST", url);
    // FilterInvocation builds its request URL from the servlet path, which a
    // MockHttpServletRequest leaves empty unless it is set.
    request.setServletPath(url);
    FilterInvocation invocation = new FilterInvocation(request, new MockHttpServletResponse(), new MockFilterChain());
    // No config attributes are passed, so the vote depends only on the authentication and the URL.
    return voter.vote(authentication, invocation, Collections.emptyList());
  }

  private Authentication user(String role) {
    UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("u1", null,
        AuthorityUtils.createAuthorityList(role));
    // The details carry the account, tenant and role codes as a VenusUserIdentity.
    token.setDetails(new VenusUserIdentity("u1", "default", new String[] {role}));
    return token;
  }

  @Test
  void ignoredUrlsAndAdminPassAnonymousDoesNot() {
    Authentication anonymous = new AnonymousAuthenticationToken("key", "anonymousUser",
        AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS"));
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote(anonymous, "/doc.html"));
    // The refusal comes as an exception thrown from vote, not as an ACCESS_DENIED return value.
    assertThrows(AccessDeniedException.class, () -> vote(anonymous, MAPPED_URL));
    assertEquals(AccessDecisionVoter.ACCESS_GRANTED, vote(user("ADMIN"), MAPPED_URL));
  }
}
