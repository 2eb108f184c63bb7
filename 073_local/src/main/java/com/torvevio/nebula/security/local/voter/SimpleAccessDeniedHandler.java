/*
 * Turns Spring Security access failures into JSON error bodies: handle answers authenticated
 * callers lacking permission with 403 and code E602, while commence answers unauthenticated
 * callers with 401 and code E601. Both set the status first and then delegate to the inherited
 * writeResponse, which writes a ResponseModel carrying the current time, the code and the
 * exception.
 */
package com.torvevio.nebula.security.local.voter;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.security.local.utils.HandleOutPut;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * 拒绝访问（没有访问权限）以及未认证访问时的输出
 */
@Component
public class SimpleAccessDeniedHandler implements AccessDeniedHandler, AuthenticationEntryPoint, HandleOutPut {

	/**
	 * 已认证的访问者没有访问权限
	 */
	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException {
		// The status is set before writeResponse flushes the writer, because once the response is
		// committed a later status change is ignored.
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		writeResponse(response, new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E602, accessDeniedException));
	}

	/**
	 * 未认证（或身份已失效）的访问者访问了需要认证的地址
	 */
	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		writeResponse(response, new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E601, authException));
	}
}
