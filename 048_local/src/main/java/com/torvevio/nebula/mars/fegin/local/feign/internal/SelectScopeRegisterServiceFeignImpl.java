/*
 * Fallback for the scope register Feign client, used by Spring Cloud OpenFeign when a remote
 * matched call fails.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectScopeRegisterServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * SelectScopeRegisterServiceFeign的熔断器实现
 */
@Component
public class SelectScopeRegisterServiceFeignImpl implements FallbackFactory<SelectScopeRegisterServiceFeign> {

	@Override
	public SelectScopeRegisterServiceFeign create(Throwable cause) {
		return new SelectScopeRegisterServiceFeign() {

			// Throws rather than returning a match result, so a failed remote check is never read
			// as matched or not matched.
			@Override
			public ResponseModel matched(String scopeKey, String[] scopeValues) {
				throw new UnsupportedOperationException("远程调用SelectScopeRegisterService.matched方法失败");
			}

		};
	}

}
