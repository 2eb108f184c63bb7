/*
 * Resolves the tenant of the current call, preferring the UserIdentity stored as authentication
 * details and otherwise reading a request header named by SimpleTenantProperties. The header value
 * is Base64-decoded as UTF-8 and read either as JSON with a tenantCode field or as the tenant code
 * itself. When no request is bound, the header is blank, or decoding or validation fails, the
 * configured default tenant is returned if that option is enabled, and null otherwise.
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
 * 租户编号解析器
 * 
 */
public class TenantRequestEventListenerForSecurity implements RequestTenantInfoEventListener {
	@Autowired
	private SimpleTenantProperties simpleTenantProperties;
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantRequestEventListenerForSecurity.class);

	public TenantRequestEventListenerForSecurity() {

	}

	@Override
	public AbstractTenantInfo onBuildTenantInfo() {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		boolean hasAuthentication = false;
		Authentication authentication = null;
		UserIdentity userIdentity = null;
		if (securityContext != null) {
			authentication = securityContext.getAuthentication();
			if (authentication != null) {
				Object authenticationObject = authentication.getDetails();
				if (authenticationObject != null && authenticationObject instanceof UserIdentity) {
					hasAuthentication = true;
					userIdentity = (UserIdentity) authenticationObject;
				}
			}
		}
		if (hasAuthentication) {
			String tenantCode = userIdentity.getTenantCode();
			if (StringUtils.isBlank(tenantCode)) {
				return this.buildOnServletRequest();
			}
			SimpleTenantInfo simpleTenantInfo = new SimpleTenantInfo(tenantCode);
			return simpleTenantInfo;
		} else {
			return this.buildOnServletRequest();
		}
	}

	/**
	 * Malformed Base64 makes the decoder throw IllegalArgumentException, which the caller's catch
	 * turns into the default tenant or null.
	 */
	private String decodeBase64(String data) {
		return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
	}

	private AbstractTenantInfo buildOnServletRequest() {
		RequestAttributes requestAttributes = null;
		try {
			// The cast happens here, so attributes that are not ServletRequestAttributes are
			// caught and yield null, without the default-tenant fallback.
			requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		} catch (RuntimeException e) {
			LOGGER.warn("===== 这可能是一个新的非web请求线程，操作者试图在这个线程通过request请求上下文取得租户信息，请首先为这种线程创建用户身份上下文，以避免该警告信息。");
			return null;
		}
		ServletRequestAttributes servletRequestAttributes = null;
		// Null when no request is bound to the thread, for example in a background task; only in
		// that case does the default tenant apply on this path.
		if (requestAttributes == null) {
			if (simpleTenantProperties.getUseDefaultTenantCode()) {
				return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
			}
			return null;
		} else {
			servletRequestAttributes = (ServletRequestAttributes) requestAttributes;
		}
		HttpServletRequest request = servletRequestAttributes.getRequest();
		String tenantCode = null;
		try {
			String securityData = request.getHeader(simpleTenantProperties.getHeadAppKey());
			if (StringUtils.isBlank(securityData)) {
				if (simpleTenantProperties.getUseDefaultTenantCode()) {
					return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
				}
				return null;
			}
			// 上述如果securityData能正常取得，则这里里面的securityData变量会被重新赋值解码，后续操作会使用服务器所能识别的租户编号尝试取得租户信息。
			securityData = this.decodeBase64(securityData);
			// E.g. a header that decodes to {"tenantCode":"t1"} yields tenant t1, while one that
			// decodes to the plain text t1 takes the else branch and also yields t1.
			if (this.isJSONType(securityData)) {
				JSONObject jsonData = JSON.parseObject(securityData);
				Validate.notNull(jsonData, "网关信息解密错误，请检查！");
				tenantCode = jsonData.getString("tenantCode");
				Validate.notBlank(tenantCode, "网关信息不全，请检查！");
				LOGGER.debug("当前请求携带的租户信息为:{}", tenantCode);
			} else {
				tenantCode = securityData;
				Validate.notBlank(tenantCode, "网关信息不全，请检查！");
				LOGGER.debug("当前请求携带的租户信息为:{}", tenantCode);
			}
			SimpleTenantInfo simpleTenantInfo = new SimpleTenantInfo(tenantCode);
			return simpleTenantInfo;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			if (simpleTenantProperties.getUseDefaultTenantCode()) {
				return new SimpleTenantInfo(simpleTenantProperties.getDefaultTenantCode());
			}
			return null;
		}
	}

	/**
	 * Checks only that the trimmed text starts and ends with matching braces or brackets, so
	 * "{abc}" counts as JSON and JSON.parseObject decides whether to accept or reject it.
	 */
	private boolean isJSONType(String str) {
		boolean result = false;
		if (StringUtils.isNotBlank(str)) {
			str = str.trim();
			if (str.startsWith("{") && str.endsWith("}")) {
				result = true;
			} else if (str.startsWith("[") && str.endsWith("]")) {
				result = true;
			}
		}
		return result;
	}
}
