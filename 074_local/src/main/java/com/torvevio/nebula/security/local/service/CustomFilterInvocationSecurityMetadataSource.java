/*
 * Computes, for each filtered HTTP request, the role codes that the access decision step must
 * check. Requests pass through ordered stages: ignore-URL patterns map a request to a lone
 * ANONYMOUS attribute; a current role that the competence listener lists as exempt from method
 * checks becomes the sole attribute; otherwise the request is matched against every registered MVC
 * handler mapping, and the listener turns those matches plus the login's tenant into required role
 * codes. Requests matching no handler mapping also get ANONYMOUS. A missing listener,
 * authentication, login details or role set raises AccessDeniedException.
 */
package com.torvevio.nebula.security.local.service;

import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.sdk.vo.LoginDetails;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.CollectionUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * uri==角色code清单数据加载
 *
 */
public class CustomFilterInvocationSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {

    /**
     * One shared attribute, returned both for ignored URLs and for requests that match no handler
     * mapping.
     */
    private static final SecurityConfig ANONYMOUS_CONFIG = new SecurityConfig("ANONYMOUS");

    @Autowired
    private SimpleSecurityProperties securityProperties;
    /**
     * Holds all registered controller mappings; these are tested against the current request to
     * find which routes it hits.
     */
    @Autowired
    private RequestMappingHandlerMapping frameworkEndpointHandler;
    /**
     * Optional; when absent, every request not covered by an ignore URL is denied.
     */
    @Autowired(required = false)
    private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;

    @Override
    public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
        final FilterInvocation filterInvocation = (FilterInvocation) object;
        final HttpServletRequest httpRequest = filterInvocation.getHttpRequest();
        List<ConfigAttribute> configs = new ArrayList<>();

        //ignoreUrl直接匿名在这里排除
        ArrayList<String> currentIgnoreUrls = new ArrayList<>();
        // Configured patterns come first and the built-in defaults are always appended; a null or
        // empty configured array leaves only the defaults.
        String[] ignoreUrls = securityProperties.getIgnoreUrls();
        if (ignoreUrls != null && ignoreUrls.length > 0) {
            currentIgnoreUrls.addAll(Lists.newArrayList(ignoreUrls));
        }
        currentIgnoreUrls.addAll(Lists.newArrayList(SimpleSecurityProperties.DEFAULT_IGNOREURLS));
        // Patterns are Ant-style and a matcher is built for each one on every request; the first
        // hit returns at once, so these paths need no authentication at all.
        for (String ignoreUrl : currentIgnoreUrls) {
            AntPathRequestMatcher requestMatcher = new AntPathRequestMatcher(ignoreUrl);
            if (requestMatcher.matches(httpRequest)) {
                configs.add(ANONYMOUS_CONFIG);
                return configs;
            }
        }

        // Checked only after the ignore URLs, so ignored paths still work when no listener is
        // wired.
        if (authenticationCompetenceEventListener == null) {
            throw new AccessDeniedException("not author（no authenticationCompetenceEventListener）!");
        }

        Set<String> ignoreMethodCheckRoleCodes = authenticationCompetenceEventListener.onRequestIgnoreMethodCheckRoles();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A missing authentication is a denial here, not an anonymous pass.
        if (authentication == null) {
            throw new AccessDeniedException("not author（no authentication）!");
        }
        Collection<? extends GrantedAuthority> currentRoles = authentication.getAuthorities();
        // Role codes come from each authority's toString(); for SimpleGrantedAuthority this is its
        // role string, such as the upper-cased codes the login provider creates.
        Set<String> currentRoleCodes = currentRoles.stream().map(GrantedAuthority::toString).collect(Collectors.toSet());
        // Bypass: e.g. exempt set {ADMIN} and authority admin match ignoring case, so the list
        // becomes [admin], the user's own role, and route matching is skipped.
        if (!CollectionUtils.isEmpty(ignoreMethodCheckRoleCodes) && !CollectionUtils.isEmpty(currentRoles)) {
            String[] ignoreMethodCheckArrayRoleCodes = ignoreMethodCheckRoleCodes.toArray(new String[0]);
            for (String currentRoleCode : currentRoleCodes) {
                if (StringUtils.equalsAnyIgnoreCase(currentRoleCode, ignoreMethodCheckArrayRoleCodes)) {
                    SecurityConfig securityConfig = new SecurityConfig(currentRoleCode);
                    configs.add(securityConfig);
                    return configs;
                }
            }
        }

        // Details must be LoginDetails so the tenant code can be read; any other detail type is
        // denied.
        Object loginDetailsObject = authentication.getDetails();
        if (!(loginDetailsObject instanceof LoginDetails)) {
            throw new AccessDeniedException("not author（no login）!");
        }
        LoginDetails loginDetails = (LoginDetails) loginDetailsObject;
        String tenantCode = loginDetails.getTenantCode();

        // handlerMethods获取路由
        Map<RequestMappingInfo, HandlerMethod> pathMapping = frameworkEndpointHandler.getHandlerMethods();
        // Every mapping is tried; getMatchingCondition returns null when the request does not fit,
        // otherwise a copy narrowed to this request, so several mappings can match at once.
        Set<RequestMappingInfo> requestMappings = pathMapping.keySet();
        List<RequestMappingInfo> matchingResults = Lists.newArrayList();
        for (RequestMappingInfo requestMappingInfo : requestMappings) {
            RequestMappingInfo current = requestMappingInfo.getMatchingCondition(httpRequest);
            if (current != null) {
                matchingResults.add(current);
            }
        }

        // URL尝试匹配路由结果。若获取的路由信息为空，则直接放行
        if (matchingResults.isEmpty()) {
            // 无权限要求
            configs.add(ANONYMOUS_CONFIG);
            return configs;
        }
        // The listener receives the narrowed matches, the tenant and the raw request; a null or
        // empty answer denies access rather than opening it.
        Set<String> currentCompetenceCodes = authenticationCompetenceEventListener.onRequestRoleCodes(matchingResults, tenantCode, httpRequest);
        if (CollectionUtils.isEmpty(currentCompetenceCodes)) {
            throw new AccessDeniedException("not author( no competence mapping role)!");
        }
        // Each returned code becomes its own attribute, in the set's iteration order.
        for (String currentCompetenceCode : currentCompetenceCodes) {
            SecurityConfig securityConfig = new SecurityConfig(currentCompetenceCode);
            configs.add(securityConfig);
        }
        return configs;
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // No attributes are known up front; all of them are produced per request in getAttributes.
        return Collections.emptyList();
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Reports support for every class, though getAttributes itself casts its argument to
        // FilterInvocation.
        return true;
    }
}
