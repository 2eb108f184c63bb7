/*
 * Writes a fixed success body through HandleOutPut once Spring Security finishes a logout.
 */
package com.torvevio.nebula.security.local.login;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.security.local.utils.HandleOutPut;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * 登出成功后的输出
 */
@Component
public class SimpleLogoutSuccessHandler implements LogoutSuccessHandler, HandleOutPut {

	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
		// The body holds the current time in milliseconds, code E0 and null for the other fields.
		// It does not depend on the request or on who logged out.
		writeResponse(response, new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E0, null));
	}
}
