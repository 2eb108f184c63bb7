/*
 * Completes the user identity after a login and fills the response context. When the identity has
 * no tenant code, it takes one from a Base64 JSON request header or the configured default and
 * writes it into the identity by reflection. It then notifies the authenticated-event listeners
 * and copies session values from the Set-Cookie headers into plain response headers, creating a
 * session cookie if none was set. Finally it encodes a JWT of the identity and stores the account,
 * identity type, tenant, roles and token in the context.
 */
package com.torvevio.nebula.security.local.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.security.local.notifier.TenantRequestEventListenerForSecurity;
import com.torvevio.nebula.security.local.utils.HandleOutPut;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticatedEventListener;
import com.torvevio.nebula.security.sdk.event.NebulaSecurityAuthenticationSuccessPrinter;
import com.torvevio.nebula.security.sdk.event.SuccessPrinterContext;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.CollectionUtils;

public class SimpleNebulaSecurityAuthenticationSuccessPrinter implements NebulaSecurityAuthenticationSuccessPrinter, HandleOutPut {

	@Autowired(required = false)
	private List<AuthenticatedEventListener> authenticatedEventListeners;

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	@Autowired
	private SimpleTenantProperties simpleTenantProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(TenantRequestEventListenerForSecurity.class);

	@Override
	public int getOrder() {
		return 100;
	}

	@Override
	@Transactional
	public void print(SuccessPrinterContext successPrinterContext, HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
		// The cast relies on the authentication provider having set a UserIdentity as the token's
		// details.
		UserIdentity userIdentity = (UserIdentity) authentication.getDetails();
		String tenantCode = userIdentity.getTenantCode();
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = this.findTenantCodeFromServletRequest(request);
			try {
				// 0. 赋值
				Field field = UserIdentity.class.getDeclaredField("tenantCode");
				field.setAccessible(true);
				field.set(userIdentity, tenantCode);
			} catch (NoSuchFieldException | SecurityException | IllegalAccessException e) {
				LOGGER.warn(e.getMessage());
			}
		}
		// Listeners run after the tenant code is filled in, so they receive the completed
		// identity.
		if (!CollectionUtils.isEmpty(authenticatedEventListeners)) {
			for (AuthenticatedEventListener authenticatedEventListener : authenticatedEventListeners) {
				authenticatedEventListener.onAuthenticationSuccess(userIdentity, authentication);
			}
		}
		// 持久化件输出
		Collection<String> setCookies = response.getHeaders("Set-Cookie");
		String jsession = null;
		if (setCookies != null) {
			for (String setCookie : setCookies) {
				// For a cookie "persistence=abc; Path=/" the header value becomes "abc; Path=/",
				// which is everything after the first equals sign, attributes included.
				if (StringUtils.indexOf(setCookie, "persistence=") != -1) {
					int indexd = setCookie.indexOf('=');
					String value = setCookie.substring(indexd + 1);
					response.setHeader("persistence", value);
				} else if (StringUtils.indexOf(setCookie, "JSESSIONID=") != -1) {
					int indexd = setCookie.indexOf('=');
					// For "JSESSIONID=XYZ; Path=/" this keeps only "XYZ"; a later matching header
					// overwrites an earlier one.
					String value = StringUtils.substringBefore(setCookie.substring(indexd + 1), ";");
					jsession = value;
				}
			}
			response.setHeader("Access-Control-Expose-Headers", "JSESSIONID,persistence,Cookie");
		}
		// 当响应中没有jsession信息时，则只能手写一个jsession
		if (StringUtils.isBlank(jsession)) {
			// getSession returns the existing session or creates one. Its id is sent as a secure
			// cookie, and the tenant code is stored as a session attribute only on this path.
			HttpSession session = request.getSession();
			jsession = session.getId();
			Cookie cookie = new Cookie("JSESSIONID", jsession);
			cookie.setSecure(true);
			response.addCookie(cookie);
			session.setAttribute("tenantCode", tenantCode);
		}
		response.setHeader("JSESSIONID", jsession);

		// Roles stay null when the authentication has no authorities, so the context then holds a
		// null roles entry.
		String[] roles = null;
		Collection<? extends GrantedAuthority> authoritys = authentication.getAuthorities();
		if (!CollectionUtils.isEmpty(authoritys)) {
			roles = authoritys.stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);
		}

		// The token encodes the whole identity, including the tenant filled in above, using the
		// configured TTL and secret key.
		String jwtEncodeContent = JwtUtils.encode(userIdentity, this.simpleSecurityProperties.getJwtttl(), this.simpleSecurityProperties.getSecretKey());
		successPrinterContext.put("account", userIdentity.getAccount());
		successPrinterContext.put("identityType", userIdentity.getIdentityType());
		successPrinterContext.put("tenantCode", tenantCode);
		successPrinterContext.put("roles", roles);
		successPrinterContext.put("jwt", jwtEncodeContent);
	}

	private String decodeBase64(String data) {
		return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the tenant code from the app-key header, whose value must be Base64 of a JSON object
	 * with a non-blank tenantCode. A missing header, bad Base64, unparsable JSON or a blank tenant
	 * all fall back to the default tenant when its use is enabled, and otherwise to null; only the
	 * parsing failures are logged.
	 */
	private String findTenantCodeFromServletRequest(HttpServletRequest request) {
		try {
			String securityData = request.getHeader(this.simpleTenantProperties.getHeadAppKey());
			if (StringUtils.isAnyBlank(securityData)) {
				if (this.simpleTenantProperties.getUseDefaultTenantCode()) {
					return this.simpleTenantProperties.getDefaultTenantCode();
				} else {
					return null;
				}
			}
			JSONObject jsonData = JSON.parseObject(decodeBase64(securityData));
			Validate.notNull(jsonData, "\u7f51\u5173\u4fe1\u606f\u89e3\u5bc6\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\uff01");
			String tenantCode = jsonData.getString("tenantCode");
			Validate.notBlank(tenantCode, "\u7f51\u5173\u4fe1\u606f\u4e0d\u5168\uff0c\u8bf7\u68c0\u67e5\uff01");
			LOGGER.debug("\u5f53\u524d\u8bf7\u6c42\u643a\u5e26\u7684\u79df\u6237\u4fe1\u606f\u4e3a:{}", tenantCode);
			return tenantCode;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			if (this.simpleTenantProperties.getUseDefaultTenantCode()) {
				return this.simpleTenantProperties.getDefaultTenantCode();
			} else {
				return null;
			}
		}
	}
}
