/*
 * When a request has no non-blank jwt header, puts a fixed user from SimpleSecurityProperties into
 * the Spring SecurityContext before passing the request on; it runs once per request. The
 * configured user name and role codes become a UsernamePasswordAuthenticationToken. Its
 * authorities mirror those roles, and its details are a VenusUserIdentity that carries the current
 * tenant code. Requests that carry a jwt header pass through untouched, as do requests where the
 * settings lack a user or roles.
 */
package com.torvevio.nebula.venus.boot.filter;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * jwt免登录过滤器
 */
@Component
public class IgnoreJwtFilter extends OncePerRequestFilter{

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;
    /**
     * jwt请求头关键字
     */
    private static final String JWT_HEADER = "jwt";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        final String jwtText = request.getHeader(JWT_HEADER);
        // If a jwt header is present, the context is left alone and authentication is left to
        // later handling.
        if(!StringUtils.isBlank(jwtText)){
            filterChain.doFilter(request, response);
            return ;
        }
        final String user = simpleSecurityProperties.getIndependencyUser();
        final String[] roleCodes = simpleSecurityProperties.getIndependencyRoles();
        // Injection needs both a user and at least one role code. For example, a user with an
        // empty role array skips it.
        if(StringUtils.isBlank(user) || roleCodes == null || roleCodes.length == 0){
            filterChain.doFilter(request, response);
            return;
        }

        List<GrantedAuthority> authorities = Lists.newArrayList();
        for(String roleCode : roleCodes){
            SimpleGrantedAuthority simpleGrantedAuthority = new SimpleGrantedAuthority(roleCode);
            authorities.add(simpleGrantedAuthority);
        }

        // The tenant code is read from TenantUtils on each request rather than taken from
        // configuration.
        VenusUserIdentity venusUserIdentity = new VenusUserIdentity(user, TenantUtils.getTenantCode(), roleCodes);
        // Spring's three-argument constructor yields a token already marked authenticated, so
        // later checks accept it without an authentication manager.
        UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(
                user, /* 待注入的用户名 */
                "123456", /* 密码 */
                authorities /* 用户所拥有角色 */
        );
        authenticationToken.setDetails(venusUserIdentity);
        SecurityContext securityContext = SecurityContextHolder.getContext();
        securityContext.setAuthentication(authenticationToken);
        // The chain continues only after the context is set, so later filters and handlers see the
        // injected user.
        filterChain.doFilter(request, response);
    }
}
