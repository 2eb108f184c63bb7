/*
 * Resolves the current tenant, preferring the tenant code of an authenticated UserIdentity and
 * falling back to a request header. onBuildTenantInfo inspects the Spring SecurityContext. When it
 * finds no UserIdentity details or a blank tenant code, it calls buildOnServletRequest. That
 * method reads the header named by SimpleTenantProperties and Base64-decodes it. The tenant code
 * then comes either from a JSON tenantCode field or from the decoded text itself. A missing
 * request, a missing header and any runtime error while parsing end in the configured default
 * tenant code when that option is on, otherwise in null.
 */
package com.torvevio.nebula.security.local.notifier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 这是一个安全模块结合租户初始化的实现行为<br/>
 * <p>
 * 1、优先使用登录后用户身份信息中的租户编码<br/>
 * 2、如果没有该部分数据，则从请求头中解析租户信息<br/>
 *
 */
public class TenantRequestEventListenerForSecurity implements RequestTenantInfoEventListener {

    /**
     * Supplies the header name, the default tenant code and the switch that decides whether
     * fallbacks return that default or null.
     */
    @Autowired
    private SimpleTenantProperties simpleTenantProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantRequestEventListenerForSecurity.class);

    /**
     * 构建一个租户实例对象<br/>
     * <p>
     * 1、如果当前安全上下文中存在UserIdentity且其租户编码不为空，直接使用该租户编码<br/>
     * 2、否则基于当前servlet请求进行租户初始化<br/>
     *
     */
    public AbstractTenantInfo onBuildTenantInfo() {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        boolean hasAuthentication = false;
        Authentication authentication = null;
        UserIdentity userIdentity = null;
        if (securityContext != null) {
            authentication = securityContext.getAuthentication();
            if (authentication != null) {
                // The identity is read from the authentication details, not the principal; any
                // other details type leaves hasAuthentication false.
                Object authenticationObject = authentication.getDetails();
                if (authenticationObject != null && authenticationObject instanceof UserIdentity) {
                    hasAuthentication = true;
                    userIdentity = (UserIdentity) authenticationObject;
                }
            }
        }
        if (hasAuthentication) {
            String tenantCode = userIdentity.getTenantCode();
            // A logged-in user without a tenant code still gets the header-based lookup.
            if (StringUtils.isBlank(tenantCode)) {
                return buildOnServletRequest();
            }
            return new SimpleTenantInfo(tenantCode);
        }
        return buildOnServletRequest();
    }

    /**
     * 对数据做BASE64解码<br/>
     *
     * @param data BASE64编码的数据
     * @return 按UTF-8解码后的字符串
     */
    private String decodeBase64(String data) {
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }

    /**
     * 基于servlet的租户初始化方式
     *
     * @return AbstractTenantInfo
     */
    private AbstractTenantInfo buildOnServletRequest() {
        RequestAttributes requestAttributes = null;
        try {
            // Spring throws IllegalStateException when no request is bound to the current thread,
            // e.g. in a background task; that case returns the default or null.
            requestAttributes = RequestContextHolder.currentRequestAttributes();
        } catch (RuntimeException e) {
            if (simpleTenantProperties.getUseDefaultTenantCode()) {
                return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
            }
            return null;
        }
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) requestAttributes;
        HttpServletRequest request = servletRequestAttributes.getRequest();
        try {
            String securityData = request.getHeader(simpleTenantProperties.getHeadAppKey());
            if (StringUtils.isBlank(securityData)) {
                if (simpleTenantProperties.getUseDefaultTenantCode()) {
                    return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
                }
                return null;
            }
            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch below
            // handles like other parse errors.
            String securityDataDecoded = decodeBase64(securityData);
            String tenantCode = null;
            // Text wrapped in braces or brackets is parsed as JSON, so decoded {"tenantCode":"t1"}
            // yields t1; any other text, e.g. decoded t1, is the tenant code itself.
            if (isJSONType(securityDataDecoded)) {
                JSONObject jsonData = JSON.parseObject(securityDataDecoded);
                Validate.notNull(jsonData, "网关信息解密错误，请检查！");
                tenantCode = jsonData.getString("tenantCode");
            } else {
                tenantCode = securityDataDecoded;
            }
            // A null or blank tenant code throws here, and the catch block turns it into the
            // fallback.
            Validate.notBlank(tenantCode, "网关信息不全，请检查！");
            LOGGER.debug("当前请求携带的租户信息为:{}", tenantCode);
            return new SimpleTenantInfo(tenantCode);
        } catch (RuntimeException e) {
            // Logs the cause before falling back, so a bad header still shows in the logs when the
            // default tenant is used.
            LOGGER.error(e.getMessage(), e);
            if (simpleTenantProperties.getUseDefaultTenantCode()) {
                return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
            }
            return null;
        }
    }

    /**
     * 是json类型
     *
     * @param value 待判断的字符串
     * @return boolean
     */
    private boolean isJSONType(String value) {
        boolean result = false;
        // Checks only the first and last non-whitespace characters and never validates the
        // content, so malformed JSON surfaces later in JSON.parseObject.
        if (StringUtils.isNotBlank(value)) {
            value = value.trim();
            if (value.startsWith("{") && value.endsWith("}")) {
                result = true;
            } else if (value.startsWith("[") && value.endsWith("]")) {
                result = true;
            }
        }
        return result;
    }
}
