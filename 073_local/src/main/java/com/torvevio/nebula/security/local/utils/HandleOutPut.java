/*
 * Gives any implementing handler a default way to serialize a ResponseModel to JSON and write it
 * to the servlet response body with a UTF-8 JSON content type.
 */
package com.torvevio.nebula.security.local.utils;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;

/**
 * 将处理结果以JSON的形式写入响应
 */
public interface HandleOutPut {

	/**
	 * 输出处理结果
	 *
	 * @param response HTTP响应
	 * @param result   处理结果
	 */
	default void writeResponse(HttpServletResponse response, ResponseModel<?> result) throws IOException {
		// Encoding and content type must be set before getWriter is first called, or the writer
		// would not pick up UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
		response.getWriter().write(JsonUtils.obj2JsonString(result));
		response.getWriter().flush();
	}
}
