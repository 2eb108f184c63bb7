/*
 * Supplies a fixed role answer to the competence listener contract: every request that reaches
 * route matching is given the single role code ADMIN, whatever mappings, tenant or request are
 * passed in, and ADMIN is also the only role exempt from method checks.
 */
package com.torvevio.nebula.security.local.notifier;

import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

public class DefaultAuthenticationCompetenceEventListener implements AuthenticationCompetenceEventListener {
    @Override
    public Set<String> onRequestRoleCodes(List<RequestMappingInfo> matchedRequestMappings, String tenantCode, HttpServletRequest httpRequest) {
        return Sets.newHashSet("ADMIN");
    }

    @Override
    public Set<String> onRequestIgnoreMethodCheckRoles() {
        return Sets.newHashSet("ADMIN");
    }
}
