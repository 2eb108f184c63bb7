/*
 * Gives Spring a Feign fallback factory for the authority detail expression client. When a remote
 * call fails, create returns an anonymous client whose findByMarsAuthorityCodes throws
 * UnsupportedOperationException with a failure message, instead of returning a response.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityDetailExpressionServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class MarsAuthorityDetailExpressionServiceFeignImpl implements FallbackFactory<MarsAuthorityDetailExpressionServiceFeign> {

	@Override
	public MarsAuthorityDetailExpressionServiceFeign create(Throwable cause) {

		return new MarsAuthorityDetailExpressionServiceFeign() {

			@Override
			public ResponseModel findByMarsAuthorityCodes(String[] marsAuthorityCodes) {
				// Throws on every call, whatever codes are passed, so the caller gets an exception
				// rather than a ResponseModel.
				throw new UnsupportedOperationException("远程调用MarsAuthorityDetailExpressionService.findByMarsAuthorityCodes方法失败");
			}
		};
	}
}
