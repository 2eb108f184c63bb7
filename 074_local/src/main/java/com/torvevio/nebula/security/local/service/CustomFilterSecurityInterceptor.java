/*
 * Builds a filter-chain security interceptor from parts supplied by the caller: the metadata
 * source yielding each request's required attributes, the decision manager comparing them with the
 * caller's authorities, and the authentication manager, all set in the constructor.
 */
package com.torvevio.nebula.security.local.service;

import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

public class CustomFilterSecurityInterceptor extends FilterSecurityInterceptor {

    public CustomFilterSecurityInterceptor(FilterInvocationSecurityMetadataSource securityMetadataSource, AccessDecisionManager accessDecisionManager,
                                           AuthenticationManager authenticationManager) {
        setSecurityMetadataSource(securityMetadataSource);
        setAccessDecisionManager(accessDecisionManager);
        setAuthenticationManager(authenticationManager);
    }
}
