/*
 * Authenticates a request from the JWT in its jwt header. It decodes the token, turns it into a
 * UserIdentity through the first IdentityTransformStrategy that matches the identity type, and
 * puts an authentication carrying that identity and its role codes into the security context. It
 * then runs each matching IdentityTransformValidate. Requests with no header, or on ignored paths
 * when jwt parsing is off for them, pass straight on. An expired token, a failed validation, or an
 * undecodable token with no usable identity already in the context ends the request with a reset
 * response of status 601, without calling the chain.
 */
package com.torvevio.nebula.security.local.transform;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.local.utils.JWTContext;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.transform.IdentityTransformStrategy;
import com.torvevio.nebula.security.sdk.transform.IdentityTransformValidate;
import com.google.common.collect.Lists;

import io.jsonwebtoken.ExpiredJwtException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Security安全校验核心过滤器
 */
@Component
public class JwtSecurityAuthorizationFilter extends OncePerRequestFilter {

    /**
     * Looked up lazily and not required at startup; the first strategy in this list that matches
     * is the one used.
     */
    @Autowired(required = false)
    @Lazy
    private List<IdentityTransformStrategy> identityTransformStrategies;

    /**
     * These checks run on an identity after it is placed in the context, and also on an identity
     * already in the context when decoding fails.
     */
    @Autowired(required = false)
    @Lazy
    private List<IdentityTransformValidate> identityTransformValidates;

    /**
     * 报文头中JWT内容的key
     */
    private static final String JWT_HEADER = "jwt";

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(JwtSecurityAuthorizationFilter.class);

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain filterChain) throws ServletException, IOException {
        // A missing or blank header leaves the security context untouched and lets later filters
        // decide.
        String jwtText = request.getHeader(JWT_HEADER);
        if (StringUtils.isBlank(jwtText)) {
            filterChain.doFilter(request, response);
            return;
        }
        // 忽略路径不再解析jwt时，匹配到忽略路径的请求直接放行
        if (!simpleSecurityProperties.getIgnoreUrlsButJwt()) {
            ArrayList<String> currentIgnoreUrls = new ArrayList<>();
            String[] ignoreUrls = simpleSecurityProperties.getIgnoreUrls();
            if (ignoreUrls != null && ignoreUrls.length > 0) {
                currentIgnoreUrls.addAll(Lists.newArrayList(ignoreUrls));
            }
            // The default patterns are always appended after the configured ones, so they apply
            // even when none are configured.
            currentIgnoreUrls.addAll(Lists.newArrayList(SimpleSecurityProperties.DEFAULT_IGNOREURLS));
            for (String ignoreUrl : currentIgnoreUrls) {
                // A new matcher is built for each pattern on each request; the first pattern that
                // matches sends the request on without a decoded token.
                AntPathRequestMatcher requestMatcher = new AntPathRequestMatcher(ignoreUrl);
                if (requestMatcher.matches(request)) {
                    filterChain.doFilter(request, response);
                    return;
                }
            }
        }
        JWTContext jwtContent = null;
        try {
            jwtContent = JwtUtils.decode(jwtText, simpleSecurityProperties.getSecretKey());
            Validate.notNull(jwtContent, "jwt解析失败，可能是因为格式信息，可能是用户身份信息已过期");
        } catch (ExpiredJwtException e) {
            LOGGER.error(e.getMessage(), e);
            // reset drops any headers and buffered body already set, so the client receives only
            // the status and content type written next.
            response.reset();
            response.setCharacterEncoding("utf-8");
            response.setContentType("text/html;charset=UTF-8");
            response.setStatus(601);
            return;
        } catch (RuntimeException e) {
            // Any other decoding failure, including the null check above, falls back to
            // tryAuthentication. Null means it has already written the 601 response, false means
            // no usable identity exists, and true lets the request through on the identity already
            // in the context.
            Boolean hasAuthentication = tryAuthentication(response);
            if (hasAuthentication == null) {
                return;
            }
            if (!hasAuthentication) {
                LOGGER.error(e.getMessage(), e);
                response.reset();
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/html;charset=UTF-8");
                response.setStatus(601);
                LOGGER.error("jwt info is invalid");
                return;
            }
            filterChain.doFilter(request, response);
            return;
        }

        String account = jwtContent.getAccount();
        String identityType = jwtContent.getIdentityType();
        String tenantCode = jwtContent.getTenantCode();
        JSONObject userInfo = jwtContent.getUserInfo();

        UserIdentity userIdentity = null;
        // The first strategy whose matched accepts the identity type produces the identity; later
        // strategies are not asked.
        for (IdentityTransformStrategy identityTransformStrategy : identityTransformStrategies) {
            if (identityTransformStrategy.matched(jwtContent.getIdentityType())) {
                userIdentity =
                        identityTransformStrategy.transform(identityType, tenantCode, account, userInfo);
                break;
            }
        }
        // If no strategy matches, or the matching one returns null, the request continues without
        // this filter setting an authentication.
        if (userIdentity == null) {
            filterChain.doFilter(request, response);
            return;
        }

        String[] roleCodes = userIdentity.getRoleCodes();
        List<GrantedAuthority> authorities = Lists.newArrayList();
        // Each role code becomes one authority with the same text; null or empty codes give an
        // empty authority list.
        if (roleCodes != null && roleCodes.length > 0) {
            for (String roleCode : roleCodes) {
                SimpleGrantedAuthority simpleGrantedAuthority = new SimpleGrantedAuthority(roleCode);
                authorities.add(simpleGrantedAuthority);
            }
        }

        SecurityContext securityContext = SecurityContextHolder.getContext();

        // 凭证使用固定值123456
        UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(
                userIdentity.getAccount(), "123456", authorities);
        // The UserIdentity goes into the details, where JwtFeignRequestInterceptor,
        // AuthenticationJwtTokenServiceImpl and tryAuthentication read it back.
        authenticationToken.setDetails(userIdentity);
        // The authentication is set before the validators run, so a failing validator leaves it in
        // the context while the response is turned into a 601.
        securityContext.setAuthentication(authenticationToken);

        try {
            // Unlike tryAuthentication, every matching validator runs here, and the first one that
            // throws stops the rest.
            if (!CollectionUtils.isEmpty(identityTransformValidates)) {
                for (IdentityTransformValidate identityTransformValidate : identityTransformValidates) {
                    if (identityTransformValidate.matched(userIdentity)) {
                        identityTransformValidate.validate(userIdentity);
                    }
                }
            }
        }catch (RuntimeException e){
            LOGGER.error(e.getMessage(), e);
            response.reset();
            response.setCharacterEncoding("utf-8");
            response.setContentType("text/html;charset=UTF-8");
            response.setStatus(601);
            return;
        }
        filterChain.doFilter(request, response);
    }

    /**
     * jwt解析失败时，根据当前上下文中已有的身份判断是否可以继续；返回null表示响应已写出错误
     */
    private Boolean tryAuthentication(HttpServletResponse response) {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication currentAuthentication = securityContext.getAuthentication();
        // Stays false when the context holds no authentication, when its details are not a
        // UserIdentity, or when validators exist but none matches.
        boolean hasAuthentication = false;
        if (currentAuthentication != null) {
            Object authenticationDetail = currentAuthentication.getDetails();
            if (authenticationDetail != null && authenticationDetail instanceof UserIdentity) {
                try {
                    if (!CollectionUtils.isEmpty(identityTransformValidates)) {
                        for (IdentityTransformValidate identityTransformValidate : identityTransformValidates) {
                            // Only the first matching validator runs, and a pass makes the
                            // identity acceptable; with no validators at all, any UserIdentity is
                            // accepted.
                            if (identityTransformValidate.matched((UserIdentity) authenticationDetail)) {
                                identityTransformValidate.validate((UserIdentity) authenticationDetail);
                                hasAuthentication = true;
                                break;
                            }
                        }
                    } else {
                        hasAuthentication = true;
                    }
                }catch (RuntimeException e) {
                    // A throwing validator gets the 601 response written here, and the method
                    // returns null so the caller stops without writing again.
                    LOGGER.error(e.getMessage(), e);
                    response.reset();
                    response.setCharacterEncoding("utf-8");
                    response.setContentType("text/html;charset=UTF-8");
                    response.setStatus(601);
                    return null;
                }
            }
        }
        return hasAuthentication;
    }
}
