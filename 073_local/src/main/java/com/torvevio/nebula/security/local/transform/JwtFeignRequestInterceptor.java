/*
 * Adds the caller's identity to outgoing Feign requests. It re-encodes the current thread's
 * UserIdentity as a JWT in the jwt header. When a tenant code is present, it also puts that code,
 * Base64-encoded, in the header named by the tenant properties. A request made with no
 * authentication, or whose details are not a UserIdentity, goes out unchanged.
 */
package com.torvevio.nebula.security.local.transform;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.interceptor.NebulaFeignRequestInterceptor;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import feign.RequestTemplate;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;

@Component
public class JwtFeignRequestInterceptor implements NebulaFeignRequestInterceptor {

	private static final String JWT_HEADER = "jwt";

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	@Autowired
	private SimpleTenantProperties simpleTenantProperties;

	@Override
	public void apply(RequestTemplate requestTemplate) {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();
		if (authentication == null) {
			return;
		}
		Object detailsObject = authentication.getDetails();
		// Only UserIdentity details can be encoded; any other details object leaves the request
		// without either header.
		if (detailsObject == null || !(detailsObject instanceof UserIdentity)) {
			return;
		}
		UserIdentity userIdentity = (UserIdentity) detailsObject;
		String jwtEncodeContent = JwtUtils.encode(userIdentity, simpleSecurityProperties.getJwtttl(),
				simpleSecurityProperties.getSecretKey());
		requestTemplate.header(JWT_HEADER, jwtEncodeContent);

		// The header name is read before the tenant check but used only when a tenant code exists.
		String headAppKey = simpleTenantProperties.getHeadAppKey();
		// Encodes the UTF-8 bytes, so "t1" becomes "dDE=". A null tenant code leaves out the
		// app-key header and keeps the jwt header that was already set.
		String tenantCode = userIdentity.getTenantCode();
		if (tenantCode == null) {
			return;
		}
		String encodeBase64 = Base64Utils.encodeToString(tenantCode.getBytes(StandardCharsets.UTF_8));
		requestTemplate.header(headAppKey, encodeBase64);
	}

	@Override
	public int getOrder() {
		// A fixed order value of 2, used wherever interceptors are sorted by getOrder.
		return 2;
	}
}
