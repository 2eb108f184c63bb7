/*
 * Handles a successful login in several steps. It sets the current tenant from the login details
 * and notifies any registered listeners. It then makes sure the session id reaches the client as a
 * response header. Last, it writes a JSON body with the user's account fields and role names. The
 * parent's saved-request redirect is not called; the result goes out through writeResponse from
 * HandleOutPut instead.
 */
package com.torvevio.nebula.security.local.service.handle;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.security.sdk.event.AuthenticatedEventListener;
import com.torvevio.nebula.security.sdk.vo.LoginDetails;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.util.CollectionUtils;

/**
 * 认证成功之后结果处理逻辑
 */
public class SimpleAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler implements HandleOutPut {

	/**
	 * Optional injection, so this stays null when no listener beans exist; that is why the loop
	 * below is guarded by an empty check.
	 */
	@Autowired(required = false)
	private List<AuthenticatedEventListener> authenticatedEventListeners;

	@Override
	@Transactional
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException, ServletException {
		// Assumes the authentication details are a LoginDetails; any other type fails here with a
		// ClassCastException.
		LoginDetails loginDetails = (LoginDetails) authentication.getDetails();
		String tenantCode = loginDetails.getTenantCode();
		// Set before the listeners run, so they work under the logged-in user's tenant.
		TenantContextHolder.setTenant(tenantCode);
		if (!CollectionUtils.isEmpty(authenticatedEventListeners)) {
			for (AuthenticatedEventListener authenticatedEventListener : authenticatedEventListeners) {
				authenticatedEventListener.onAuthenticationSuccess(loginDetails, authentication);
			}
		}

		String jsession = null;
		Collection<String> setCookies = response.getHeaders("Set-Cookie");
		if (setCookies != null) {
			for (String setCookie : setCookies) {
				// The persistence value keeps everything after the first '=', so "persistence=abc;
				// Path=/" yields "abc; Path=/". The JSESSIONID branch below keeps only the part
				// before ';'.
				if (StringUtils.indexOf(setCookie, "persistence=") != -1) {
					int index = setCookie.indexOf('=');
					String value = setCookie.substring(index + 1);
					response.setHeader("persistence", value);
				} else if (StringUtils.indexOf(setCookie, "JSESSIONID=") != -1) {
					int index = setCookie.indexOf('=');
					String value = StringUtils.substringBefore(setCookie.substring(index + 1), ";");
					jsession = value;
				}
			}
			// Lets cross-origin browser scripts read these custom headers.
			response.setHeader("Access-Control-Expose-Headers", "JSESSIONID,persistence,Cookie");
		}
		// When no JSESSIONID cookie was set on the response, the id of the current or a new
		// session is sent as a secure cookie. The tenant code is stored in the session only on
		// this path.
		if (StringUtils.isBlank(jsession)) {
			HttpSession session = request.getSession();
			jsession = session.getId();
			Cookie cookie = new Cookie("JSESSIONID", jsession);
			cookie.setSecure(true);
			response.addCookie(cookie);
            session.setAttribute("tenantCode", tenantCode);
		}
		response.setHeader("JSESSIONID", jsession);
		ResponseModel result = new ResponseModel(
				System.currentTimeMillis(),
				null,
				ResponseCode.E0,
				null
		);
		JSONObject resultJson = new JSONObject();
		// Stays null when the user has no authorities, so "roles" is null in the result.
		String[] roles = null;
		Collection<? extends GrantedAuthority> authoritys = authentication.getAuthorities();
		if (!CollectionUtils.isEmpty(authoritys)) {
			roles = authoritys.stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);
		}
		resultJson.put("account", loginDetails.getAccount());
		resultJson.put("phone", loginDetails.getPhone());
		resultJson.put("tenantCode", loginDetails.getTenantCode());
		resultJson.put("username", loginDetails.getUsername());
		resultJson.put("roles", roles);
		result.setData(resultJson);
		writeResponse(response, result);
	}

}
