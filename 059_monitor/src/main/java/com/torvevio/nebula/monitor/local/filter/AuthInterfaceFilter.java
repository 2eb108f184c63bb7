/*
 * Servlet filter that enforces role-based access on interfaces registered as needing
 * authorization. If the feature flag in MonitorProperties is explicitly false, every request
 * passes through. Otherwise it strips the context path from the request URI and asks
 * AuthInterfaceService whether that URL and method need checking. When they do, it reads the
 * logged-in user's role codes and requires every non-blank role to pass
 * AuthInterfaceRoleService.checkRoleUrl. Any failure writes a JSON error body and stops the chain.
 */
package com.torvevio.nebula.monitor.local.filter;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;
import com.torvevio.nebula.monitor.local.service.AuthInterfaceRoleService;
import com.torvevio.nebula.monitor.local.service.AuthInterfaceService;
import com.torvevio.nebula.security.sdk.AuthenticationUserService;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthInterfaceFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(AuthInterfaceFilter.class);

    @Autowired
    private AuthInterfaceService authInterfaceService;

    @Autowired
    private AuthInterfaceRoleService authInterfaceRoleService;

    /**
     * Optional injection; if no such bean exists this stays null, and the call at the login lookup
     * throws into the catch block, which rejects the request.
     */
    @Autowired(required = false)
    private AuthenticationUserService authenticationUserService;

    @Autowired
    private MonitorProperties monitorProperties;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Filter.super.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Only an explicit FALSE skips checking; a null flag falls through and the checks run.
        if (Boolean.FALSE.equals(monitorProperties.getEnableAuthInterface())) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // 请求
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;

        // 响应
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        // 获取上下文路径
        String contextPath = httpServletRequest.getContextPath();

        // 接口URL
        String requestURI = httpServletRequest.getRequestURI();
        // 去除context-path
        if (requestURI.startsWith(contextPath)) {
            // Makes the URL relative to the application, e.g. context "/app" and URI
            // "/app/user/list" give "/user/list", which is the form compared against stored
            // interface URLs.
            requestURI = requestURI.substring(contextPath.length());
        }

        // 检查当前接口URL是否需要授权校验
        AuthInterfaceModel authInterfaceModel = new AuthInterfaceModel();
        authInterfaceModel.setInterfaceUrl(requestURI);
        authInterfaceModel.setRequestMethod(httpServletRequest.getMethod());
        // Only an explicit FALSE result lets the request through without checks; null is treated
        // as needing authorization.
        Boolean checkUrl = authInterfaceService.checkUrl(authInterfaceModel);

        // 不需要授权校验的接口
        if (Boolean.FALSE.equals(checkUrl)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // 接口URL校验
        try {
            // Every failure in this block, whether a Validate rejection or any other exception, is
            // caught below and turned into the same error response.
            UserIdentity loginUser = authenticationUserService.getLoginUser();
            Validate.isTrue(Objects.nonNull(loginUser), "未授权调用");
            String[] roleCodes = loginUser.getRoleCodes();
            Validate.isTrue(Objects.nonNull(roleCodes), "未授权调用");
            // Blank codes are dropped first, e.g. ["admin", " ", "ops"] becomes ["admin", "ops"];
            // if nothing is left, the request is rejected.
            List<String> roleCodeList = Arrays.stream(roleCodes)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
            Validate.notEmpty(roleCodeList, "未授权调用");
            // All roles must pass, not just one: with ["admin", "ops"], a false result for "ops"
            // rejects the call even if "admin" passed. A null result throws when unboxed and is
            // caught like a failure.
            for (String roleCode : roleCodeList) {
                Boolean checkRoleUrl = authInterfaceRoleService.checkRoleUrl(roleCode, authInterfaceModel);
                Validate.isTrue(checkRoleUrl, "未授权调用");
            }
        } catch (Exception e){
            // Returns without calling the chain, so the request never reaches the controller; the
            // exception message becomes the error text.
            write (httpServletResponse, e.getMessage());
            return;
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {
        Filter.super.destroy();
    }

    /**
     * Writes a ResponseModel with code E602 as UTF-8 JSON, wrapping the message in an
     * IllegalAccessException; no HTTP status is set here.
     */
    private void write(HttpServletResponse response, String msg) throws IOException {
        // A blank message, such as one from an exception without text, is replaced by a fixed
        // message saying the account is locked.
        if (StringUtils.isBlank(msg)) {
            ResponseModel result = new ResponseModel(System.currentTimeMillis(), null, ResponseCode.E602, new IllegalAccessException("账号已经被锁定，请联系管理员！"));
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(JsonUtils.obj2JsonString(result));
        } else {
            ResponseModel result = new ResponseModel(System.currentTimeMillis(), null, ResponseCode.E602, new IllegalAccessException(msg));
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(JsonUtils.obj2JsonString(result));
        }
    }

}
