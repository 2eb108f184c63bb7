/*
 * Fallback for the authority-mode register Feign client. On a failed remote call, Spring Cloud
 * OpenFeign gets a client from create and invokes the same method on it.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectAuthorityModeRegisterServiceFeign;

import java.util.Set;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * SelectAuthorityModeRegisterServiceFeign的熔断器实现
 */
@Component
public class SelectAuthorityModeRegisterServiceFeginImpl implements FallbackFactory<SelectAuthorityModeRegisterServiceFeign> {

	@Override
	public SelectAuthorityModeRegisterServiceFeign create(Throwable cause) {
		return new SelectAuthorityModeRegisterServiceFeign() {

			@Override
			public ResponseModel findByModeKey(String modeKey) {
				throw new UnsupportedOperationException("远程调用SelectAuthorityModeRegisterService.findByModeKey方法失败");
			}

			// Throws for any input, including an empty set, so callers cannot mistake a remote
			// failure for an authority with no registers.
			@Override
			public ResponseModel findByAuthorityCodes(Set<String> marsAuthorityCodes) {
				throw new UnsupportedOperationException("远程调用SelectAuthorityModeRegisterService.findByAuthorityCodes方法失败");
			}

		};
	}

}
