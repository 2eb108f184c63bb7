/*
 * Handles a failed login without using the superclass's redirect behaviour, because the overriding
 * method never calls it. It rebuilds the login details from the request through the login form
 * details source and passes them, with the exception, to each registered authenticated-event
 * listener. It then writes an E501 response model carrying the exception through the shared output
 * helper.
 */
package com.torvevio.nebula.security.local.login;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.security.local.loginform.NebulaSecurityLoginFormDetailsSource;
import com.torvevio.nebula.security.local.utils.HandleOutPut;
import com.torvevio.nebula.security.sdk.event.AuthenticatedEventListener;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.util.CollectionUtils;

/**
 * 指定的集团下指定用户账户身份验证错误输出结果实现类
 *
 */
public class NebulaSecurityAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler
		implements HandleOutPut {

	/**
	 * Optional: when no listener beans exist this stays null, which the empty check below treats
	 * the same as an empty list.
	 */
	@Autowired(required = false)
	private List<AuthenticatedEventListener> authenticatedEventListeners;
	@Autowired
	private NebulaSecurityLoginFormDetailsSource nebulaSecurityLoginFormDetailsSource;

	/**
	 * 登录验证失败时调用的方法
	 *
	 */
	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException exception) throws IOException, ServletException {
		LoginDetails loginDetails = nebulaSecurityLoginFormDetailsSource.buildDetails(request);
		if (!CollectionUtils.isEmpty(this.authenticatedEventListeners)) {
			for (AuthenticatedEventListener authenticatedEventListener : authenticatedEventListeners) {
				authenticatedEventListener.onAuthenticationFailed(loginDetails, exception);
			}
		}
		// The response carries the current epoch milliseconds, no data and the exception itself.
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, exception);
		writeResponse(response, result);
	}

}
