/*
 * Servlet filter that, when the interface check is on, lets a request through only if its URL and
 * method are unmanaged or the logged-in user's roles allow them. The path relative to the context
 * path and the HTTP method form an AuthInterfaceModel. That model goes first to
 * AuthInterfaceService.checkUrl and then, for each role code, to AuthInterfaceRoleService. When
 * auto authorization is on, the roles are recorded as granted instead of being checked. Any
 * failure ends the request with a JSON error body from write, and the chain is not continued.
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
        // Only an explicit FALSE turns the check off; a null setting goes on to the checks below.
        if (Boolean.FALSE.equals(monitorProperties.getEnableAuthInterface())) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        String contextPath = httpServletRequest.getContextPath();
        String requestURI = httpServletRequest.getRequestURI();
        // Lookups use the path inside the application: context "/app" and URI "/app/api/a" give
        // "/api/a". An empty context path leaves the URI unchanged.
        if (requestURI.startsWith(contextPath)) {
            requestURI = requestURI.substring(contextPath.length());
        }

        AuthInterfaceModel model = new AuthInterfaceModel();
        model.setInterfaceUrl(requestURI);
        model.setRequestMethod(httpServletRequest.getMethod());
        // A null result is not FALSE, so it is handled like a managed URL and goes on to the role
        // check.
        Boolean checkUrl = authInterfaceService.checkUrl(model);
        /**如果接口未被权限管理则直接通过*/
        if (Boolean.FALSE.equals(checkUrl)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // Each Validate failure throws with the message "未授权调用", and the catch below turns that
        // message into the response body.
        try {
            UserIdentity loginUser = authenticationUserService.getLoginUser();
            Validate.isTrue(Objects.nonNull(loginUser), "未授权调用");

            String[] roleCodes = loginUser.getRoleCodes();
            Validate.isTrue(Objects.nonNull(roleCodes), "未授权调用");
            // The blank-filtered list must hold at least one usable code. The loop below walks
            // only this list, so blank entries are skipped.
            List<String> roleCodeList = Arrays.stream(roleCodes).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            Validate.notEmpty(roleCodeList, "未授权调用");
            for (String roleCode : roleCodeList) {
                // In auto mode each role is stored as allowed for this URL and method, and no role
                // can reject the call. Otherwise every role must pass, so a single role without a
                // matching grant rejects the whole request.
                if (Boolean.TRUE.equals(monitorProperties.getAutoAuthorization())) {
                    authInterfaceRoleService.autoAuthorization(roleCode, model);
                } else {
                    Boolean checkRoleUrl = authInterfaceRoleService.checkRoleUrl(roleCode, model);
                    Validate.isTrue(checkRoleUrl, "未授权调用");
                }
            }
        } catch (Exception e) {
            // The error body is written here and filterChain is skipped, so the target handler
            // never runs.
            write(httpServletResponse, e.getMessage());
            return;
        }

        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {
        Filter.super.destroy();
    }

    /**
     * Wraps the message in an IllegalAccessException inside an E602 ResponseModel and writes it as
     * UTF-8 JSON. A null or blank message gets the fixed locked-account text instead.
     */
    private void write(HttpServletResponse response, String msg) throws IOException {
        ResponseModel result = null;
        if (StringUtils.isBlank(msg)) {
            result = new ResponseModel(System.currentTimeMillis(), null, ResponseCode.E602, new IllegalAccessException("账号已经被锁定，请联系管理员！"));

            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(JsonUtils.obj2JsonString(result));
        } else {
            result = new ResponseModel(System.currentTimeMillis(), null, ResponseCode.E602, new IllegalAccessException(msg));

            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(JsonUtils.obj2JsonString(result));
        }
    }
}
